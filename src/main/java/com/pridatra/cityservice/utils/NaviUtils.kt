/*
 * Opens walking navigation to one destination in an external map app. Each method builds that
 * app's URI scheme from the destination latitude, longitude and name, and starts an ACTION_VIEW
 * intent. The start point is left as the user's current position. The target app must be
 * installed, because startActivity throws ActivityNotFoundException when nothing handles the URI.
 */
package com.pridatra.cityservice.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.amap.api.maps2d.model.LatLng

object NaviUtils {
    /**
     * 跳转高德地图步行导航
     * endLatLng 终点经纬度
     * endName 终点名称
     */
    fun toAmapNavi(context: Context, endLatLng: LatLng, endName: String) {
        val uriString = "androidamap://route?sourceApplication=城市服务&slat=&slon=&sname=我的位置&dlat=${endLatLng.latitude}&dlon=${endLatLng.longitude}&dname=${endName}&dev=0&t=2"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
        context.startActivity(intent)
    }
    /**
     * 跳转百度地图步行导航
     * endLatLng 终点经纬度
     * endName 终点名称
     */
    fun toBaiduNavi(context: Context, endLatLng: LatLng, endName: String) {
        // This URI sets coord_type=gcj02, so the given LatLng is passed to the app as coordinates
        // in that system.
        val uriString = "baidumap://map/direction?origin=我的位置&destination=name:${endName}|latlng:${endLatLng.latitude},${endLatLng.longitude}&coord_type=gcj02&mode=walking&src=com.pridatra.cityservice"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
        context.startActivity(intent)
    }
    /**
     * 跳转腾讯地图步行导航
     * endLatLng 终点经纬度
     * endName 终点名称
     */
    fun toTencentNavi(context: Context, endLatLng: LatLng, endName: String) {
        val uriString = "qqmap://map/routeplan?type=walk&from=&fromcoord=&to=${endName}&tocoord=${endLatLng.latitude},${endLatLng.longitude}&coord_type=1&referer=城市服务"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
        context.startActivity(intent)
    }
}
