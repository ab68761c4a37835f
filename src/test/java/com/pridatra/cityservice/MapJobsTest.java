/*
 * Robolectric tests of the map screens: the food map, the travel map in its scenic, park and
 * toilet modes, the bus stops map and the bus line screen. open() creates a screen, attaches a
 * LocationSource, finishes the lifecycle and, when given a position, feeds one fix and zooms to
 * 13. draw() lays the window out at 1080×1920 and runs the main looper, so that markers are on
 * screen before tests query them. Markers are found by title among those on screen, and taps go
 * straight to the activity's marker listener. The fields act, mv, map, me and fix belong to the
 * last open() call.
 */
package com.pridatra.cityservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.pridatra.cityservice.map.FoodMapActivity;
import com.pridatra.cityservice.map.TravelMapActivity;
import com.pridatra.cityservice.map.TripMapActivity;
import com.pridatra.cityservice.map.bus.BusLineActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    static { TestSupport.SERVER.port(); }

    Activity act;
    MapView mv;
    AMap map;
    /**
     * Position of the fix fed by open(); it stays null until open() is given a position.
     */
    LatLng me;
    /**
     * Listener the map hands over when it activates the location source; open() pushes its single
     * fix through it.
     */
    LocationSource.OnLocationChangedListener fix;

    /**
     * Extras are numbered from para1, in the same scheme BaseActivity.openActivity uses.
     */
    Activity open(Class<? extends Activity> c, int mapId, LatLng at, String... p) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < p.length; k++) i.putExtra("para" + (k + 1), p[k]);
        // Only create() runs here, so the location source is set before the remaining lifecycle
        // steps run.
        ActivityController<? extends Activity> ctrl = Robolectric.buildActivity(c, i).create();
        act = ctrl.get();
        mv = act.findViewById(mapId);
        map = mv.getMap();
        map.setLocationSource(new LocationSource() { // gives no fix until the test does
            public void activate(OnLocationChangedListener l) { fix = l; }
            public void deactivate() {}
        });
        ctrl.start().postCreate(null).resume().visible().topActivityResumed(true); // the rest of setup()
        draw();
        // Enabling location display activates the source, which sets fix before the one Location
        // is reported, for example 39.05, 117.70 on the scenic map.
        if (at != null) {
            me = at;
            map.setMyLocationEnabled(true);
            Location l = new Location("gps");
            l.setLatitude(at.latitude);
            l.setLongitude(at.longitude);
            fix.onLocationChanged(l);
            draw();
            // Zooms to level 13 around the current camera; the draw after each step lets that
            // change take effect before the next one.
            map.moveCamera(CameraUpdateFactory.zoomTo(13));
            draw();
        }
        return act;
    }

    /**
     * Measures, lays out and draws the whole window onto an off-screen bitmap, then advances the
     * main looper by 500 ms, so the map has placed its markers before any query.
     */
    void draw() {
        View d = act.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 1920);
        d.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Only markers with a title count; untitled markers are left out of every check.
     */
    List<Marker> marks() {
        List<Marker> r = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) if (m.getTitle() != null) r.add(m);
        return r;
    }

    HashSet<String> titles() {
        HashSet<String> r = new HashSet<>();
        for (Marker m : marks()) r.add(m.getTitle());
        return r;
    }

    /**
     * Calls the activity's onMarkerClick with the first marker of that title, so the activity must
     * implement the listener; a title that is not on screen fails the test.
     */
    Marker tap(String title) {
        for (Marker m : marks()) if (title.equals(m.getTitle())) {
            ((AMap.OnMarkerClickListener) act).onMarkerClick(m);
            return m;
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * A down and an up at (60, 60), 50 ms apart, are dispatched to the map view, followed by 400
     * ms of looper time, which makes a plain tap.
     */
    void mapTap() {
        long t = SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
        mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 60, 60, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static String txt(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Whole metres from the fix to the marker, cut off by the int cast: 1234.9 m reads 1234. Cards
     * must show this same number.
     */
    String dist(Marker m) {
        return String.valueOf((int) AMapUtils.calculateLineDistance(me, m.getPosition()));
    }

    /**
     * Returns the data URI of the next started intent and consumes that intent.
     */
    String started() {
        return shadowOf(act).getNextStartedActivity().getDataString();
    }

    /**
     * Converts a coordinate from the given type into the map's system, so that expected marker
     * positions can be compared directly.
     */
    static LatLng conv(CoordinateConverter.CoordType t, double lat, double lng) {
        return new CoordinateConverter().from(t).coord(new LatLng(lat, lng)).convert();
    }

    /**
     * A marker position must match to within 1e-6 degrees on both axes.
     */
    static void assertAt(LatLng exp, Marker m) {
        assertEquals(exp.latitude, m.getPosition().latitude, 1e-6);
        assertEquals(exp.longitude, m.getPosition().longitude, 1e-6);
    }

    @Test
    public void foodMapMarkerTapShowsCardThatOpensDianpingAndMapTapClears() {
        open(FoodMapActivity.class, R.id.mapView_food, null);
        // There is no fix yet, so the camera is moved by hand to bring the markers on screen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.0528, 117.7001), 13));
        draw();
        tap("中新面馆"); // no location fix yet: no distance
        assertEquals("", txt(act.findViewById(R.id.layout_bottom), R.id.txt_distance));
        // A second open() with a fix replaces act, mv and map, and all three restaurants are on
        // screen.
        open(FoodMapActivity.class, R.id.mapView_food, new LatLng(39.0528, 117.7001));
        assertEquals(new HashSet<>(Arrays.asList("生态城小馆", "中新面馆", "滨海海鲜")), titles());
        Marker m = tap("中新面馆");
        // The tapped marker sits at a CoordType.BAIDU coordinate converted into the map's system.
        assertAt(conv(CoordinateConverter.CoordType.BAIDU, 39.059, 117.7125), m);
        ViewGroup lay = act.findViewById(R.id.layout);
        // The layout's last child holds the title of the tapped marker; after the map tap below,
        // the layout is back to two children.
        assertEquals("中新面馆", txt(lay.getChildAt(lay.getChildCount() - 1), R.id.txt_title));
        View card = act.findViewById(R.id.layout_bottom);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("中新面馆", txt(card, R.id.txt_shop));
        // The card's distance uses dist(): for example, 1523 metres shows as 距离1523米.
        assertEquals("距离" + dist(m) + "米", txt(card, R.id.txt_distance));
        card.findViewById(R.id.btn_detail).performClick();
        // Without the package the detail button only shows a toast; once TestSupport.install has
        // added it, the same button starts an intent with a shop URI.
        assertEquals("请安装大众点评APP", TestSupport.latestToast());
        TestSupport.install("com.dianping.v1");
        card.findViewById(R.id.btn_detail).performClick();
        assertEquals("dianping://shopinfo?id=1002", started());
        // A tap on the map removes the title child and hides the card.
        mapTap();
        assertEquals(2, lay.getChildCount());
        assertEquals(View.GONE, card.getVisibility());
    }

    /**
     * Opens the scenic mode (para1 "1") with a fix, checks its three sights, then taps one and
     * checks that the card shows its name and distance.
     */
    void scenicCard(String name) {
        open(TravelMapActivity.class, R.id.mapView_travel, new LatLng(39.05, 117.70), "1");
        assertEquals(new HashSet<>(Arrays.asList("永定湖公园", "生态岛", "动漫园")), titles());
        Marker m = tap(name);
        View card = act.findViewById(R.id.layout_bottom);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(name, txt(card, R.id.txt_shop));
        assertEquals("距离" + dist(m) + "米", txt(card, R.id.txt_distance));
    }

    /**
     * Presses the detail button on the card and returns the newest dialog.
     */
    AlertDialog route() {
        act.findViewById(R.id.layout_bottom).findViewById(R.id.btn_detail).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void scenicMapCardRoutesWithAmapOrToastsWithoutMapApp() {
        scenicCard("生态岛");
        // With no map package installed, the button only shows a toast.
        route();
        assertEquals("未安装任何地图应用，无法导航", TestSupport.latestToast());
        TestSupport.install("com.autonavi.minimap");
        AlertDialog d = route();
        // With one map package installed, the chooser lists exactly that app; choosing it starts a
        // route URI that carries the sight's coordinates and name.
        assertEquals(1, d.getListView().getCount());
        assertEquals("高德地图", d.getListView().getItemAtPosition(0));
        shadowOf(d).clickOnItem(0);
        String u = started();
        assertTrue(u, u.startsWith("androidamap://route") && u.contains("dlat=39.053&dlon=117.705&dname=生态岛"));
    }

    @Test
    public void parkMapShowsParkMarkers() {
        open(TravelMapActivity.class, R.id.mapView_travel, new LatLng(39.05, 117.70), "2");
        assertEquals(new HashSet<>(Arrays.asList("中新大道停车场", "和畅路停车场", "动漫园停车场")), titles());
    }

    @Test
    public void routeChoicesStartBaiduAndTencentNavigation() {
        // With three map packages installed, the chooser lists three entries in a fixed order;
        // entries 1 and 2 start routes carrying the name and coordinates in each app's URI format.
        TestSupport.install("com.autonavi.minimap");
        TestSupport.install("com.baidu.BaiduMap");
        TestSupport.install("com.tencent.map");
        scenicCard("动漫园");
        AlertDialog d = route();
        assertEquals("腾讯地图", d.getListView().getItemAtPosition(2));
        shadowOf(d).clickOnItem(1);
        String u = started();
        assertTrue(u, u.startsWith("baidumap://map/direction?") && u.contains("destination=name:动漫园|latlng:39.045,117.71&"));
        // A second press on the button gives a new chooser, used here for the third entry.
        shadowOf(route()).clickOnItem(2);
        u = started();
        assertTrue(u, u.startsWith("qqmap://map/routeplan?") && u.contains("to=动漫园&tocoord=39.045,117.71&"));
    }

    /**
     * Joins each stall row's free text and count, separated by spaces: for example, "空余" and "4/6"
     * make "空余4/6".
     */
    String rows(View wc) {
        ViewGroup s = wc.findViewById(R.id.layout_state);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getChildCount(); i++)
            b.append(txt(s.getChildAt(i), R.id.txt_free)).append(txt(s.getChildAt(i), R.id.txt_count)).append(' ');
        return b.toString().trim();
    }

    /**
     * Taps the toilet, opens its detail panel and returns the URL last loaded into the panel's
     * WebView.
     */
    String detail(String name) {
        tap(name);
        act.findViewById(R.id.layout_bottom_wc).findViewById(R.id.btn_detail).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_detail).getVisibility());
        return shadowOf((WebView) act.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void toiletMapShowsLocalAndServerToiletsWithStallRowsAndDetailPage() {
        // Toilet mode is selected by para1 "3".
        open(TravelMapActivity.class, R.id.mapView_travel, new LatLng(39.07, 117.72), "3");
        // Waits for 11 titled markers, which covers both the toilets built into the screen and
        // those the server returns.
        TestSupport.await(() -> marks().size() == 11);
        assertTrue(titles().containsAll(Arrays.asList("生态城公厕", "永定湖公厕", "和畅路公厕", "同心林公厕", "惠枫溪西侧公厕")));
        // A marker placed from a GPS coordinate appears at that coordinate converted into the
        // map's system.
        assertAt(conv(CoordinateConverter.CoordType.GPS, 39.0912, 117.6985), tap("同心林公厕"));
        View wc = act.findViewById(R.id.layout_bottom_wc);
        assertEquals(View.VISIBLE, wc.getVisibility());
        // The toilet card replaces the generic card, which stays gone.
        assertEquals(View.GONE, act.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals("同心林公厕", txt(wc, R.id.txt_name));
        // The rows follow the tapped toilet's data: four rows here and three for the next toilet,
        // each a free label followed by a count pair.
        assertEquals("空余4/6 空余3/8 空余2/2 空余1/1", rows(wc));
        tap("创研中心公厕");
        assertEquals("空余0/4 空余3/6 空余0/1", rows(wc));
        // Each toilet's detail page is one of several bundled HTML pages, so different toilets
        // load different files.
        assertEquals("file:///android_asset/html/wc_style1.html", detail("创研中心公厕"));
        // The close button hides the detail panel again.
        act.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, act.findViewById(R.id.layout_detail).getVisibility());
        assertEquals("file:///android_asset/html/wc_common.html", detail("同心林公厕"));
        assertEquals("file:///android_asset/html/wc_style2.html", detail("青年公园公厕"));
    }

    @Test
    public void busStopsMapCardShowsLineAndOpensBusLineScreen() {
        // The bus stops map with a fix; the wait is for 15 titled markers.
        open(TripMapActivity.class, R.id.mapView_trip, new LatLng(39.075, 117.72));
        TestSupport.await(() -> marks().size() == 15);
        Marker m = tap("永定洲公交站");
        View card = act.findViewById(R.id.layout_bottom);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("永定洲公交站", txt(card, R.id.txt_stopName));
        assertEquals("中新1号线", txt(card, R.id.txt_lineName));
        assertEquals("首班 05:30   末班 22:30", txt(card, R.id.txt_time));
        assertEquals("始发:生态城站   开往:中新大道站", txt(card, R.id.txt_from_to));
        // On this card the distance reads 距离您 followed by the whole metres from dist().
        assertEquals("距离您" + dist(m) + "米", txt(card, R.id.txt_distance));
        // The line row opens the bus line screen with the line name as para1 and the line id as
        // para2.
        card.findViewById(R.id.layout_line).performClick();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(BusLineActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("中新1号线", i.getStringExtra("para1"));
        assertEquals("900000029701", i.getStringExtra("para2"));
        ((TripMapActivity) act).onBusLineSearched(null, 1804); // a search that failed adds nothing
        assertEquals(15, marks().size());
    }

    @Test
    public void busLineScreenListsStationsWithEventsDrawsLineAndToggles() {
        // The line name and id arrive as para1 and para2; for the name 中新1号线 the title reads 1号线.
        open(BusLineActivity.class, R.id.mapView_busLine, null, "中新1号线", "900000029701");
        assertEquals("1号线", txt(act.getWindow().getDecorView(), R.id.txt_title));
        RecyclerView rv = act.findViewById(R.id.recycler_station);
        // Waits until the search has filled three stations; after drawing, the map holds three
        // markers.
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 3);
        draw();
        assertEquals(3, map.getMapScreenMarkers().size());
        Menu menu = ((Toolbar) act.findViewById(R.id.toolbar_busLine)).getMenu();
        // The right menu item switches between list and map: the first press shows the list and
        // renames the item 地图, and the second hides the list and renames it 列表.
        menu.performIdentifierAction(R.id.menu_right, 0);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals("地图", menu.findItem(R.id.menu_right).getTitle());
        draw();
        // Expected name and event of each station. The first row hides its top line and the last
        // row hides its bottom line, so line segments appear only between stations.
        String[][] exp = {{"生态城站", "(换乘4号线)"}, {"永定洲公交站", "(公交枢纽)"}, {"中新大道站", ""}};
        for (int k = 0; k < 3; k++) {
            View row = rv.getChildAt(k);
            assertEquals(exp[k][0], txt(row, R.id.toolbar_title));
            assertEquals(exp[k][1], txt(row, R.id.txt_event));
            assertEquals(k == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.line_top).getVisibility());
            assertEquals(k == 2 ? View.GONE : View.VISIBLE, row.findViewById(R.id.line_bottom).getVisibility());
        }
        menu.performIdentifierAction(R.id.menu_right, 0);
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals("列表", menu.findItem(R.id.menu_right).getTitle());
    }

    @Test
    public void busLineScreenStaysEmptyForALineIdWithoutLines() throws Exception {
        // For a line id without lines, the search is run directly here and its empty result is
        // handed to the screen with code 1000, which leaves the list empty.
        open(BusLineActivity.class, R.id.mapView_busLine, null, "中新9号线", "900000000000");
        BusLineSearch search = new BusLineSearch(act, new BusLineQuery("900000000000", BusLineQuery.SearchType.BY_LINE_ID, "022"));
        BusLineResult r = search.searchBusLine();
        assertTrue(r.getBusLines().isEmpty());
        ((BusLineActivity) act).onBusLineSearched(r, 1000);
        assertEquals(0, ((RecyclerView) act.findViewById(R.id.recycler_station)).getAdapter().getItemCount());
    }
}
