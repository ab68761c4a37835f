/*
 * Shows a 2D map of one category of places, chosen by the "para1" extra, and opens a bottom panel
 * for whichever marker is tapped. Once the map loads, it places markers from local data via
 * MapDataUtils. For type 3 it also subscribes to a bus key and asks NetworkManager for a list
 * whose entries become extra markers tagged with period 99. A tap resets every titled on-screen
 * icon, highlights the tapped one, and fills layout_bottom or layout_bottom_wc by matching the
 * marker title against the data. The panel's detail callback then loads a bundled HTML page into
 * the WebView, and the lifecycle overrides forward to the MapView.
 */
package com.pridatra.cityservice.map

import android.arch.lifecycle.Observer
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.CoordinateConverter
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.jeremyliao.livedatabus.LiveDataBus
import com.pridatra.cityservice.R
import com.pridatra.cityservice.bean.FoodModel
import com.pridatra.cityservice.bean.WCModel
import com.pridatra.cityservice.map.common.NavigationListener
import com.pridatra.cityservice.map.common.TravelWCBottom
import com.pridatra.cityservice.networking.manager.BusConfig
import com.pridatra.cityservice.networking.manager.NetworkManager
import com.pridatra.cityservice.utils.HUD
import com.pridatra.cityservice.utils.LocationUtils
import com.pridatra.cityservice.utils.MapDataUtils
import com.pridatra.cityservice.utils.NaviUtils
import com.pridatra.pdbase.base.BaseActivity
import kotlinx.android.synthetic.main.activity_travel_map.*

import org.json.JSONObject

@Suppress("DEPRECATION")
class TravelMapActivity : BaseActivity(), AMap.OnMarkerClickListener, NavigationListener, TravelWCBottom.ShowDetailListener {

    /**
     * Parsed from a string extra on first access. The values 1, 2 and 3 pick the data set and
     * icons in the three when-blocks below; any other number gives an empty marker list and icon
     * id 0.
     */
    private val srcType : Int by lazy {
        intent.getStringExtra("para1").toInt()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_travel_map)

        initToolbar()
        // The MapView must receive onCreate with the saved state before initLayout touches its
        // map.
        mapView_travel.onCreate(savedInstanceState)

        // Only type 3 fetches the extra list. getWCList registers the bus observer before starting
        // the request, so the posted result has a listener waiting for it.
        if (srcType == 3)
            getWCList()

        initLayout()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar_travel)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun initLayout() {
        mapView_travel.map.setMyLocationStyle(LocationUtils.getLocationStyle())
        mapView_travel.map.isMyLocationEnabled = true
        mapView_travel.map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        // Each location fix overwrites locationLatLng, which onMarkerClick reads to show the
        // distance.
        mapView_travel.map.setOnMyLocationChangeListener {
            locationLatLng = LatLng(it.latitude, it.longitude)
        }

        // Markers are added only after the map reports it has loaded.
        mapView_travel.map.setOnMapLoadedListener {
            addMarker()
        }

        // Passing null means no marker matches as selected, so every icon returns to normal and
        // both panels are hidden.
        mapView_travel.map.setOnMapClickListener {
            restoreMarkers(getMarkersOnScreen(), null)
        }

        btn_close.setOnClickListener {
            webview.loadUrl(null)

            layout_detail.visibility = View.GONE
        }

        // Ties the progress HUD to page loads: it is shown when a page starts and dismissed when
        // it finishes or errors.
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                HUD.dismissProgressHUD()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                HUD.showProgressHUD(this@TravelMapActivity)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                HUD.dismissProgressHUD()
            }
        }
    }

    private fun getWCList() {
        // The observer is bound to this activity's lifecycle. Each posted value replaces wcList
        // and then adds one marker per entry of the new list.
        LiveDataBus.get()
                .with(BusConfig.BUS_KEY_WC_LIST)
                .observe(this, Observer { value -> wcList = value as List<WCModel> ; addWCMarker()})

        NetworkManager(this).getWCList()
    }

    // 景点marker
    private fun addMarker() {

        // Each marker's title is the place name, and onMarkerClick later relies on that title to
        // find the place's data again.
        for (place in getMarkerData()) {
            val latLng = LatLng(place.latitude, place.longitude)
            val markerOptions = MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, getMarkerIcon())))
            markerOptions.title(place.name)
            mapView_travel.map.addMarker(markerOptions)
        }
        // Marker clicks are routed to onMarkerClick only after the local markers exist.
        mapView_travel.map.setOnMarkerClickListener(this)
    }

    // 厕所marker
    var wcList = listOf<WCModel>()
    private fun addWCMarker() {

        for (wc in wcList) {
            // location is held as JSON text with numeric "lat" and "lng" fields, so it is parsed
            // from its string form.
            val latLngObj = JSONObject(wc.location.toString())

            val sourceLatlng = LatLng(latLngObj.getDouble("lat"), latLngObj.getDouble("lng"))

            // Converts the GPS coordinate into the map's own coordinate system before placing the
            // marker.
            val latLng = CoordinateConverter()
                    .from(CoordinateConverter.CoordType.GPS)
                    .coord(sourceLatlng)
                    .convert()

            val markerOptions = MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.marker_wc)))
            // period 99 marks a WC marker
            markerOptions.period(99)
            // The title is the lookup key that onMarkerClick uses to match this marker against
            // wcList.
            markerOptions.title(wc.name)

            mapView_travel.map.addMarker(markerOptions)
        }
    }

    /**
     * Finds the tapped marker's data by title, checking local data first and wcList second, then
     * shows the matching panel. Returning true marks the click as handled by this listener.
     */
    override fun onMarkerClick(selMarker: Marker?): Boolean {

        restoreMarkers(getMarkersOnScreen(), selMarker)

        val markerData = getMarkerData()
        // When several entries share a name, the first one wins. A name found in the local data
        // always opens layout_bottom, even if wcList also has it.
        val selectedMarkerData = markerData.filter { it.name == selMarker?.title }
        if (selectedMarkerData.isNotEmpty()) {
            layout_bottom_wc.visibility = View.GONE

            layout_bottom.setData(selectedMarkerData[0])
            layout_bottom.setNaviListener(this)
            // Type 3 panels are shown without an image.
            layout_bottom.setNoImage(srcType == 3)
            // locationLatLng stays null until the first location update arrives; until then the
            // distance is left blank.
            if (locationLatLng != null)
                layout_bottom.setDistance(AMapUtils.calculateLineDistance(locationLatLng, LatLng(selectedMarkerData[0].latitude, selectedMarkerData[0].longitude)).toInt())
            layout_bottom.visibility = View.VISIBLE
        } else {

            val selectedWCData = wcList.filter { it.name == selMarker?.title }
            if (selectedWCData.isNotEmpty()) {
                layout_bottom.visibility = View.GONE
                layout_bottom_wc.visibility = View.VISIBLE

                layout_bottom_wc.setNaviListener(this)

                val wc = selectedWCData[0]

                // Kept for showDetail, which runs when this panel's detail listener fires.
                wcDetail = wc

                val wcLatLngObj = JSONObject(wc.location.toString())
                val wcLatLng = LatLng(wcLatLngObj.getDouble("lat"), wcLatLngObj.getDouble("lng"))

                layout_bottom_wc.setData(wc)
                if (locationLatLng != null)
                    layout_bottom_wc.setDistance(AMapUtils.calculateLineDistance(locationLatLng, wcLatLng).toInt())

                layout_bottom_wc.setDetailListener(this)
            }
        }

        return true
    }

    /**
     * Gives the tapped marker its selected icon and every other marker its normal icon, with
     * period 99 choosing the WC icon set. For example, with srcType 1 and a tapped WC marker, that
     * marker gets marker_wc_selected and the rest get marker_wc or marker_scenic. Both panels are
     * hidden at the end, and onMarkerClick reshows one of them afterwards.
     */
    private fun restoreMarkers(markerList: MutableList<Marker>, selMarker: Marker?) {
        for (marker in markerList) {
            if (selMarker?.id == marker.id) {
                if (marker.period == 99)
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.marker_wc_selected)))
                else
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, getMarkerSelectedIcon())))
                continue
            }

            if (marker.period == 99)
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.mipmap.marker_wc)))
            else
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, getMarkerIcon())))

        }

        layout_bottom_wc.visibility = View.GONE
        layout_bottom.visibility = View.GONE
    }

    private fun getMarkersOnScreen(): MutableList<Marker> {
        // Markers without a title are left out, so restoreMarkers never changes their icons.
        return mapView_travel.map.mapScreenMarkers.filter { it.title != null }.toMutableList()
    }

    /**
     * Rebuilt from MapDataUtils on every call, including each marker click.
     */
    private fun getMarkerData() : List<FoodModel> =
        when (srcType) {
            1 -> MapDataUtils.getScenics(this)
            2 -> MapDataUtils.getParks(this)
            3 -> MapDataUtils.getWCs(this)
            else -> listOf()
        }

    /**
     * Normal icon for the local markers, or 0 for an unknown type.
     */
    private fun getMarkerIcon() : Int =
        when (srcType) {
            1 -> R.mipmap.marker_scenic
            2 -> R.mipmap.marker_park
            3 -> R.mipmap.marker_wc_normal
            else -> 0
        }

    /**
     * Selected icon, following the same type mapping as getMarkerIcon.
     */
    private fun getMarkerSelectedIcon() : Int =
        when (srcType) {
            1 -> R.mipmap.marker_scenic_selected
            2 -> R.mipmap.marker_park_selected
            3 -> R.mipmap.marker_wc_normal_selected
            else -> 0
        }

    /**
     * The navigation callbacks pass straight to NaviUtils, and the !! assertions make a null
     * argument throw before that hand-off.
     */
    override fun toAmapNavi(latLng: LatLng?, name: String?) {
        NaviUtils.toAmapNavi(this, latLng!!, name!!)
    }

    override fun toBaiduNavi(latLng: LatLng?, name: String?) {
        NaviUtils.toBaiduNavi(this, latLng!!, name!!)
    }

    override fun toTencentNavi(latLng: LatLng?, name: String?) {
        NaviUtils.toTencentNavi(this, latLng!!, name!!)
    }

    // wc detail
    var wcDetail : WCModel? = null
    private var locationLatLng: LatLng? = null
    /**
     * Chooses a bundled page by testing fragments of wcDetail's name in order, and the first match
     * wins. For example, a name containing both a first-branch fragment and a later one loads
     * wc_common.html. Names that match nothing reach the final else branch.
     */
    override fun showDetail() {
        layout_detail.visibility = View.VISIBLE


        if (wcDetail!!.name.contains("同心林") || wcDetail!!.name.contains("动漫")) {
            webview.loadUrl("file:///android_asset/html/wc_common.html")
        } else if (wcDetail!!.name.contains("创研")) {
            webview.loadUrl("file:///android_asset/html/wc_style1.html")
        } else if (wcDetail!!.name.contains("中津大道") || wcDetail!!.name.contains("小外")) {
            webview.loadUrl("file:///android_asset/html/wc_style3.html")
        } else if (wcDetail!!.name.contains("青年公园") || wcDetail!!.name.contains("永定湖友谊林")) {
            webview.loadUrl("file:///android_asset/html/wc_style2.html")
        } else if (wcDetail!!.name.contains("中天大道")) {
            webview.loadUrl("file:///android_asset/html/wc_style4.html")
        } else if (wcDetail!!.name.contains("惠枫溪东侧")) {
            webview.loadUrl("file:///android_asset/html/wc_style6.html")
        } else if (wcDetail!!.name.contains("惠枫溪西侧")) {
            webview.loadUrl("file:///android_asset/html/wc_style7.html")
        } else if (wcDetail!!.name.contains("生态谷")) {
            webview.loadUrl("file:///android_asset/html/wc_style5.html")
        } else {
            webview.loadUrl(null)
        }

    }

    /**
     * MapView needs each of these lifecycle calls forwarded so it can create, pause, resume and
     * release its map.
     */
    override fun onDestroy() {
        super.onDestroy()

        mapView_travel.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        mapView_travel.onResume()
    }

    override fun onPause() {
        super.onPause()

        mapView_travel.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Writes the map's state into the same bundle that onCreate later passes back to the
        // MapView.
        mapView_travel.onSaveInstanceState(outState)
    }
}
