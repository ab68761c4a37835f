/*
 * Shows an AMap 2D map with the user's location, searches a fixed set of bus lines by ID, and
 * places a marker for each station of every returned line. Tapping a marker highlights it, looks
 * up a loaded line and station by the marker's title, and fills the bottom panel with line,
 * station and distance. Tapping the map clears the highlight and hides the panel. The panel calls
 * back through NaviListener, which passes the station's position and name to NaviUtils or opens
 * the line's detail screen. The MapView is driven from the activity's lifecycle callbacks.
 */
package com.pridatra.cityservice.map

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.busline.BusLineItem
import com.amap.api.services.busline.BusLineQuery
import com.amap.api.services.busline.BusLineResult
import com.amap.api.services.busline.BusLineSearch
import com.amap.api.services.busline.BusStationItem
import com.pridatra.cityservice.R
import com.pridatra.cityservice.map.bus.BusLineActivity
import com.pridatra.cityservice.map.common.TripBottom
import com.pridatra.cityservice.utils.LocationUtils
import com.pridatra.cityservice.utils.NaviUtils
import com.pridatra.pdbase.base.BaseActivity
import kotlinx.android.synthetic.main.activity_trip_map.*

class TripMapActivity : BaseActivity(), BusLineSearch.OnBusLineSearchListener, AMap.OnMarkerClickListener,
        TripBottom.NaviListener {

    // The last known position from the location-change listener. It stays null until the first
    // fix, so onMarkerClick checks it before computing a distance.
    private var locationLatLng: LatLng? = null
    // Holds lines in the order their results arrive, not the order they were requested.
    // getLineItem and getStation scan it in this order.
    private val busLineAry = ArrayList<BusLineItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_map)
        initToolbar()
        // The MapView must get onCreate with the saved state before initLayout uses its map.
        mapView_trip.onCreate(savedInstanceState)
        initLayout()
        search()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar_trip)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun initLayout() {
        mapView_trip.map.setMyLocationStyle(LocationUtils.getLocationStyle())
        mapView_trip.map.isMyLocationEnabled = true
        mapView_trip.map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        // This only records the position and does not move the camera.
        mapView_trip.map.setOnMyLocationChangeListener { location ->
            locationLatLng = LatLng(location.latitude, location.longitude)
        }
        mapView_trip.map.setOnMarkerClickListener(this)
        // A map tap resets every titled on-screen marker to the plain icon and hides the panel.
        mapView_trip.map.setOnMapClickListener {
            restoreMarkers(getMarkersOnScreen(), null)
        }
    }

    private fun search() {
        // Runs one asynchronous search per ID. Each result comes back separately to
        // onBusLineSearched, in no fixed order.
        listOf("900000029701", "900000106516", "900000029325", "900000029700", "900000046186").forEach {
            val busLineQuery = BusLineQuery(it, BusLineQuery.SearchType.BY_LINE_ID, "022")
            busLineQuery.pageSize = 50
            // This second assignment replaces the first, so each query uses a page size of 1.
            busLineQuery.pageSize = 1
            val busLineSearch = BusLineSearch(this, busLineQuery)
            busLineSearch.setOnBusLineSearchListener(this)
            busLineSearch.searchBusLineAsyn()
        }
    }

    // Each result adds the first returned line and one marker per station. A station on several
    // lines gets a marker for each line. A failed search or one without lines adds nothing.
    override fun onBusLineSearched(busline: BusLineResult?, code: Int) {
        val item = busline?.busLines?.firstOrNull() ?: return
        busLineAry.add(item)
        for (station in item.busStations) {
            val option = MarkerOptions()
            option.position(LatLng(station.latLonPoint.latitude, station.latLonPoint.longitude))
                    .icon(
                            BitmapDescriptorFactory.fromBitmap(
                                    BitmapFactory.decodeResource(
                                            resources,
                                            R.mipmap.mark_bus
                                    )
                            )
                    )
            option.title(station.busStationName)
            mapView_trip.map.addMarker(option)
        }
    }

    // Returning true marks the click as handled by this listener.
    override fun onMarkerClick(selMarker: Marker?): Boolean {
        // restoreMarkers hides the panel, so it must run before the panel is filled and shown
        // below.
        restoreMarkers(getMarkersOnScreen(), selMarker)
        // The lookup is by title, which is the station name. When a name appears on several lines,
        // the first match in busLineAry wins, not necessarily the line that added this marker.
        layout_bottom.setBusLine(getLineItem(selMarker?.title))
        val stationItem = getStation(selMarker?.title)
        layout_bottom.setStation(stationItem)
        // The distance is the straight-line distance in metres, cut to a whole number, for example
        // 152.8 becomes 152. It is left blank until the first location fix arrives.
        if (locationLatLng != null) layout_bottom.setDistance(
                AMapUtils.calculateLineDistance(
                        locationLatLng,
                        LatLng(stationItem?.latLonPoint?.latitude!!, stationItem.latLonPoint?.longitude!!)
                ).toInt()
        )
        // The listener is set again on every tap. The panel stays hidden until the next map tap or
        // marker tap.
        layout_bottom.visibility = VISIBLE
        layout_bottom.setNaviListener(this)
        return true
    }

    // Only markers currently on screen are returned, so markers off screen keep their icon.
    // Markers with no title are left out. Station markers always have one.
    private fun getMarkersOnScreen(): List<Marker> {
        return mapView_trip.map.mapScreenMarkers.filter {
            it.title != null
        }
    }

    // Scans the lines in arrival order and returns the first one with a station of this name.
    // Returns null for a null or unknown name.
    private fun getLineItem(name: String?): BusLineItem? {
        if (name == null) return null
        busLineAry.forEach { line ->
            line.busStations.forEach { station ->
                if (station.busStationName == name) return line
            }
        }
        return null
    }

    // Uses the same scan as getLineItem, so both return the first match for the same name.
    private fun getStation(name: String?): BusStationItem? {
        if (name == null) return null
        busLineAry.forEach { line ->
            line.busStations.forEach { station ->
                if (station.busStationName == name) return station
            }
        }
        return null
    }

    // The marker whose id matches gets the selected icon and all others get the plain one. Passing
    // null resets them all. A bitmap is decoded for each marker.
    private fun restoreMarkers(markers: List<Marker>, selMarker: Marker?) {
        markers.forEach {
            if (selMarker?.id == it.id) {
                it.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(resources, R.mipmap.mark_bus_selected)
                        )
                )
            } else {
                it.setIcon(
                        BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(resources, R.mipmap.mark_bus)
                        )
                )
            }
        }
        layout_bottom.visibility = GONE
    }

    /**
     * 去高德导航
     */
    override fun toAmapNavi(stationItem: BusStationItem) {
        NaviUtils.toAmapNavi(
                this,
                LatLng(stationItem.latLonPoint.latitude, stationItem.latLonPoint.longitude),
                stationItem.busStationName
        )
    }

    /**
     * 去百度导航
     */
    override fun toBaiduNavi(stationItem: BusStationItem) {
        NaviUtils.toBaiduNavi(
                this,
                LatLng(stationItem.latLonPoint.latitude, stationItem.latLonPoint.longitude),
                stationItem.busStationName
        )
    }

    /**
     * 去腾讯地图导航
     */
    override fun toTencentNavi(stationItem: BusStationItem) {
        NaviUtils.toTencentNavi(
                this,
                LatLng(stationItem.latLonPoint.latitude, stationItem.latLonPoint.longitude),
                stationItem.busStationName
        )
    }

    /**
     * 查看公交线路
     */
    override fun toBusLine(lineItem: BusLineItem) {
        openActivity(BusLineActivity::class.java, lineItem.busLineName.substringBefore("("), lineItem.busLineId)
    }

    // Each lifecycle callback forwards to the MapView so the map follows the activity's state.
    override fun onDestroy() {
        super.onDestroy()
        mapView_trip.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView_trip.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView_trip.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView_trip.onSaveInstanceState(outState)
    }
}
