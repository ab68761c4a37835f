/*
 * Shows one bus line, looked up by the line ID passed in the launching intent, both as a route
 * drawn on the map and as a station list. onCreate attaches the map view, sets up the toolbar and
 * list, and starts an asynchronous line search. onBusLineSearched then gives the first returned
 * line to the list adapter and to an overlay drawn on the map. The lifecycle overrides pass each
 * activity callback on to the map view. The menu item flips showModel, which changes the item's
 * title and shows or hides the station list.
 */
package com.pridatra.cityservice.map.bus

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.amap.api.services.busline.BusLineItem
import com.amap.api.services.busline.BusLineQuery
import com.amap.api.services.busline.BusLineResult
import com.amap.api.services.busline.BusLineSearch
import com.amap.api.services.core.AMapException
import com.pridatra.cityservice.R
import com.pridatra.pdbase.base.BaseActivity
import kotlinx.android.synthetic.main.activity_bus_line.*

class BusLineActivity : BaseActivity(),BusLineSearch.OnBusLineSearchListener {

    // Flipped by the menu item: when true the station list is made visible, when false it is
    // hidden.
    var showModel = false
    // Read from the intent on first use and used only to build the toolbar title.
    val searchKey by lazy { intent.getStringExtra("para1") }
    // Line ID sent in the search query, read from the intent on first use.
    val busLineId by lazy { intent.getStringExtra("para2") }
    var rightItem : MenuItem?=null
    var busLine : BusLineItem?=null
    // Starts with no stations and is filled once the line search returns.
    val adapter by lazy { BusLineAdapter(emptyList()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)//公交线路界面
        setContentView(R.layout.activity_bus_line)
        // The map view gets the saved state here, before any overlay is drawn on its map.
        mapView_busLine.onCreate(savedInstanceState)
        initToolbar()
        initLayout()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar_busLine)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }
        // Shows only the text after the prefix; if the key lacks the prefix, substringAfter
        // returns the whole key unchanged.
        txt_title.text = searchKey.substringAfter("中新")
    }

    private fun initLayout() {
        recycler_station.layoutManager = LinearLayoutManager(this)
        recycler_station.adapter = adapter
        // Searches by line ID rather than by name, so at most one specific line is expected back.
        val busLineQuery = BusLineQuery(busLineId, BusLineQuery.SearchType.BY_LINE_ID, "022")
        busLineQuery.pageSize = 50
        busLineQuery.pageSize = 1
        val busLineSearch = BusLineSearch(this, busLineQuery)
        // The listener is registered before the search starts so the asynchronous result reaches
        // onBusLineSearched.
        busLineSearch.setOnBusLineSearchListener(this)
        busLineSearch.searchBusLineAsyn()
    }

    // Any code other than success is ignored, so the list and map stay as they were.
    override fun onBusLineSearched(busline: BusLineResult?, code: Int) {
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            // Only the first line in the result is used; a result without lines leaves the screen empty.
            busLine = busline!!.busLines.firstOrNull() ?: return
            adapter.setLineItem(busLine)
            adapter.setNewData(busLine?.busStations)
            // A new overlay is built for each result, then drawn and zoomed to fit the line.
            val busLineOverlay = PDBusLineOverlay(this, mapView_busLine.map, busLine)
             busLineOverlay.removeFromMap()
             busLineOverlay.addToMap()
             busLineOverlay.zoomToSpan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView_busLine.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView_busLine.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView_busLine.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView_busLine.onSaveInstanceState(outState)
    }

    // Keeps the first menu item so its title can be switched when the list is toggled.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_busline,menu)
        rightItem = menu!!.getItem(0)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the right menu item toggles the view; other items, such as home, fall through to
        // the base handling.
        if(item!!.itemId == R.id.menu_right) {
            showModel = !showModel
            rightItem?.title = if(showModel) "地图" else "列表"
            recycler_station.visibility = if(showModel) View.VISIBLE else View.GONE
        }
        return super.onOptionsItemSelected(item)
    }
}
