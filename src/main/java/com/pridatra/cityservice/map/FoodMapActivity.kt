/*
 * Plots food shops on a 2D AMap map and shows details for the one the user taps. Markers are added
 * once the map has loaded. A marker tap highlights it, attaches a title popup at its screen point,
 * and fills the bottom panel with the shop and its distance from the last location fix. Map
 * clicks, and drags while the popup is attached, reset all markers and hide the popup and panel.
 * Shop coordinates are converted from Baidu coordinates before plotting and measuring. Markers are
 * tied back to shops by title equal to shop name. MapView lifecycle calls are forwarded from the
 * activity.
 */
package com.pridatra.cityservice.map

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.CoordinateConverter
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.pridatra.cityservice.R
import com.pridatra.cityservice.bean.FoodModel
import com.pridatra.cityservice.map.common.FoodBottom
import com.pridatra.cityservice.map.common.TitleWindow
import com.pridatra.cityservice.utils.LocationUtils
import com.pridatra.cityservice.utils.MapDataUtils
import com.pridatra.pdbase.base.BaseActivity
import kotlinx.android.synthetic.main.activity_food_map.*

class FoodMapActivity : BaseActivity(), AMap.OnMarkerClickListener {

    // One instance, created on first use and reused; attached per marker click and detached by
    // restoreMarkers.
    private val popup: TitleWindow by lazy {
        TitleWindow(this)
    }

    // Null until the first location fix; the distance is skipped while null.
    private var locationLatLng: LatLng? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_food_map)

        initToolbar()
        // The MapView gets onCreate with the saved state before initLayout uses its map.
        mapView_food.onCreate(savedInstanceState)
        initLayout()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar_food)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun initLayout() {
        mapView_food.map.setMyLocationStyle(LocationUtils.getLocationStyle())
        mapView_food.map.isMyLocationEnabled = true

        // Fixed zoom of 16 at start; the camera is not moved to any shop.
        mapView_food.map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        mapView_food.map.setOnMyLocationChangeListener { location ->
            locationLatLng = LatLng(location.latitude, location.longitude)
        }

        // Markers are added only once the map has loaded.
        mapView_food.map.setOnMapLoadedListener {
            addMarker()
        }

        mapView_food.map.setOnMapClickListener {
            restoreMarkers(getMarkersOnScreen(), null)
        }

        // Only ACTION_MOVE with the popup attached resets, so other touch events leave the
        // selection alone.
        mapView_food.map.setOnMapTouchListener { event ->
            if (event.action == MotionEvent.ACTION_MOVE && popup.isAttachedToWindow) {
                restoreMarkers(getMarkersOnScreen(), null)
            }
        }
    }

    /**
     * 展示商家
     */
    private fun addMarker() {
        // A null name returns every shop.
        for (s in getShopList(null)) {
            // Same conversion as in onMarkerClick, so markers and distance use one coordinate
            // system.
            val baiduLatLng = CoordinateConverter().from(CoordinateConverter.CoordType.BAIDU)
                    .coord(LatLng(s.latitude, s.longitude))
                    .convert()

            val markerOptions = MarkerOptions().position(baiduLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,
                            R.mipmap.marker_food)))
            // The title is the shop name; it is the key getShopList uses and what
            // getMarkersOnScreen filters on.
            markerOptions.title(s.name)
            mapView_food.map.addMarker(markerOptions)
        }
        mapView_food.map.setOnMarkerClickListener(this)
    }

    override fun onMarkerClick(selMarker: Marker?): Boolean {
        // Detaches the popup first, so the single instance is never added to layout twice.
        restoreMarkers(getMarkersOnScreen(), selMarker)

        // Converts the marker's map position to pixels, used as the popup's start and top margins.
        val projection = mapView_food.map.projection.toScreenLocation(selMarker?.position)

        popup.setTitle(selMarker?.title)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.marginStart = projection.x
        layoutParams.topMargin = projection.y

        layout.addView(popup, layoutParams)

        // Shops sharing the name both match; only the first is shown.
        val shopList = getShopList(selMarker?.title)
        if (shopList.isNotEmpty()) {
            layout_bottom.setData(shopList[0])

            val baiduLatLng = CoordinateConverter().from(CoordinateConverter.CoordType.BAIDU)
                    .coord(LatLng(shopList[0].latitude, shopList[0].longitude))
                    .convert()
            // Straight-line distance in meters, truncated to an int (for example, 152.8 becomes
            // 152). It is left blank until the first location fix arrives.
            if (locationLatLng != null)
                layout_bottom.setDistance(AMapUtils.calculateLineDistance(locationLatLng, baiduLatLng).toInt())

            layout_bottom.visibility = View.VISIBLE
        }

        // Returning true marks the click as handled here.
        return true
    }


    // A null marker gives no match, so every marker gets the normal icon.
    private fun restoreMarkers(markers: List<Marker>, marker: Marker?) {
        for (m in markers) {
            if (marker?.id == m.id) {
                m.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,
                        R.mipmap.marker_food_selected)))
            } else {
                m.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources,
                        R.mipmap.marker_food)))
            }
        }

        if (popup.isAttachedToWindow) {
            layout.removeView(popup)
        }

        // Hidden on every reset; onMarkerClick shows it again only when a shop matches.
        layout_bottom.visibility = View.GONE
    }

    private fun getMarkersOnScreen(): List<Marker> {
        // Keeps only markers that have a title; every shop marker gets one in addMarker.
        return mapView_food.map.mapScreenMarkers.filter { m -> m.title != null }
    }

    private fun getShopList(name: String?): List<FoodModel> {
        // Shops are re-read from MapDataUtils on every call; a non-empty name keeps exact matches
        // only.
        return if (name == null || name.isEmpty()) {
            MapDataUtils.getFoods(this)
        } else {
            MapDataUtils.getFoods(this).filter { s -> name == s.name }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The MapView's onCreate, onResume, onPause, onDestroy and onSaveInstanceState are
        // forwarded from the matching activity callbacks.
        mapView_food.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView_food.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView_food.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView_food.onSaveInstanceState(outState)
    }
}
