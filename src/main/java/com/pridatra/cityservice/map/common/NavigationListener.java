/*
 * Callback for navigating to a point and its name, one method per map app.
 */
package com.pridatra.cityservice.map.common;

import com.amap.api.maps2d.model.LatLng;

public interface NavigationListener {
    void toAmapNavi(LatLng latLng,String name);
    void toBaiduNavi(LatLng latLng,String name);
    void toTencentNavi(LatLng latLng,String name);
}
