/*
 * Builds the style for the map's own-location marker, using a bundled icon, locate mode and the
 * same semi-transparent color for the accuracy circle's fill and border.
 */
package com.pridatra.cityservice.utils

import android.graphics.Color

import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.MyLocationStyle
import com.pridatra.cityservice.R

object LocationUtils {
    /**
     * 获取地图gps样式
     */
    fun getLocationStyle(): MyLocationStyle {
        // A new style object is made on every call, so a caller can change it without affecting
        // other maps.
        val myLocationStyle = MyLocationStyle()
        //显示定位点
        myLocationStyle.showMyLocation(true)
        //误差圈的填充颜色，前两位为透明度，后六位为色值
        myLocationStyle.radiusFillColor(Color.parseColor("#80cad8e7"))
        //误差圈的边线颜色，前两位为透明度，后六位为色值
        myLocationStyle.strokeColor(Color.parseColor("#80cad8e7"))
        //定位图标的样式
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point))
        //定位的模式
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        return myLocationStyle
    }
}
