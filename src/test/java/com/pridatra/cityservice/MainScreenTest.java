/*
 * Robolectric tests of the main screen. They cover the four tabs and the pager that ignores
 * swipes, the web pages of the first two tabs with the ticket in their URL, and the update notice
 * shown once per version. They also cover the map tab's permission request, its settings dialog,
 * location start and buttons. start() builds a new screen and waits until the MMKV default store
 * holds true under "1.0". The fields ctrl, a and vp always refer to the screen of the latest
 * start(), so a test that calls it twice checks the second screen.
 */
package com.pridatra.cityservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jeremyliao.livedatabus.LiveDataBus;
import com.pridatra.cityservice.bean.LoginModel;
import com.pridatra.cityservice.main.MainActivity;
import com.pridatra.cityservice.map.FoodMapActivity;
import com.pridatra.cityservice.map.MapFragment;
import com.pridatra.cityservice.map.TravelMapActivity;
import com.pridatra.cityservice.map.TripMapActivity;
import com.pridatra.cityservice.networking.HttpServiceHelper;
import com.pridatra.cityservice.networking.UrlHelper;
import com.pridatra.cityservice.utils.UserUtils;
import com.pridatra.pdbase.widget.NoScrollViewPager;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.PermissionActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static { TestSupport.SERVER.port(); }

    /**
     * The permissions the map tab asks for, in the order the request must list them.
     */
    private static final String[] PERMS = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private ActivityController<MainActivity> ctrl;
    private MainActivity a;
    private NoScrollViewPager vp;

    /**
     * The controller is kept so that tests can later pause and resume this screen.
     */
    private void start() {
        ctrl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctrl.get();
        vp = a.findViewById(R.id.viewPager);
        // the update answer arrives within the test that asked for it
        TestSupport.await(() -> MMKV.defaultMMKV().getBoolean("1.0", false));
    }

    /**
     * Fragment views by list index, in tab order: 0 home, 1 service, 2 map, 3 me.
     */
    private View page(int i) {
        return a.getFragments().get(i).getView();
    }

    private String url(int i) {
        return ((WebView) page(i).findViewById(R.id.webView)).getUrl();
    }

    private String title(int i) {
        return ((TextView) page(i).findViewById(R.id.toolbar_title)).getText().toString();
    }

    /**
     * Each tab is a group whose first child is the icon and second child the label; the check
     * compares the resource id the drawable was created from.
     */
    private int icon(ViewGroup bar, int i) {
        ImageView v = (ImageView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a view on the map page (index 2) and returns the intent it started, or null if it
     * started none.
     */
    private Intent click(int id) {
        page(2).findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Collects shown MaterialDialogs whose custom view contains the version text view, which makes
     * them update notices; other dialogs are skipped.
     */
    private static List<View> notices() {
        List<View> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d instanceof MaterialDialog ? ((MaterialDialog) d).getCustomView() : null;
            if (v != null && v.findViewById(R.id.txt_vision) != null) l.add(v);
        }
        return l;
    }

    @Test
    public void startShowsFourTabsBoundToThePages() {
        start();
        ViewGroup bar = a.findViewById(R.id.home_tab);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++)
            tabs.add(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1)).getText().toString());
        System.out.println("MainActivity up: tabs " + tabs + ", page " + vp.getCurrentItem());
        assertEquals(Arrays.asList("首页", "惠民", "地图", "我"), tabs);
        assertEquals(0, vp.getCurrentItem());
        assertEquals(R.mipmap.tabbar_home_selected, icon(bar, 0));
        // Clicking the fourth tab moves the pager to page 3 and gives that tab its selected icon.
        bar.getChildAt(3).performClick();
        assertEquals(3, vp.getCurrentItem());
        assertEquals(R.mipmap.tabbar_me_selected, icon(bar, 3));
        // Moving the pager directly also updates the icons: the new tab shows its selected icon,
        // and the previous tab gets its plain icon back.
        vp.setCurrentItem(1);
        assertEquals(R.mipmap.tabbar_service_selected, icon(bar, 1));
        assertEquals(R.mipmap.tabbar_me, icon(bar, 3));
        // An ACTION_DOWN at (10, 10) is refused by both touch hooks.
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(vp.onInterceptTouchEvent(e));
        assertFalse(vp.onTouchEvent(e));
    }

    @Test
    public void homeTabLoadsTheHomePageWithTheTicket() {
        // The saved ticket T1 appears as the uid query parameter of the home page.
        UserUtils.INSTANCE.saveLogin(new LoginModel("T1", "k", false));
        start();
        assertEquals(UrlHelper.INSTANCE.getHTML_BASE_URL() + "?uid=T1", url(0));
        assertEquals("首页", title(0));
    }

    @Test
    public void serviceTabLoadsPeopleServices() {
        start();
        // This test saves no ticket, and the service page's URL then carries uid=null.
        assertEquals(UrlHelper.INSTANCE.getHTML_BASE_URL() + "/peopleServices?uid=null", url(1));
        assertEquals("惠民", title(1));
    }

    @Test
    public void updateNoticeShowsOncePerVersion() {
        start();
        // The first start shows exactly one notice, with the server's version and description.
        TestSupport.await(() -> notices().size() == 1);
        View v = notices().get(0);
        assertEquals("版本已更新至V1.0", ((TextView) v.findViewById(R.id.txt_vision)).getText().toString());
        assertEquals("优化了地图与登录体验", ((TextView) v.findViewById(R.id.txt_content)).getText().toString());
        int[] n = {0};
        // Counts posts on the update info key from here on: the second start receives the answer,
        // and n reaches 1, yet the number of notices stays at one.
        LiveDataBus.get().with("update info").observe(a, o -> n[0]++);
        start();
        TestSupport.await(() -> n[0] == 1);
        assertEquals(1, notices().size());
    }

    @Test
    public void noUpdateNoticeWhenTheServerHasAnotherVersion() throws Exception {
        // A separate server, whose update answer carries version 1.0.1, becomes the proxy for this
        // test; the current proxy ports are kept so they can be restored afterwards.
        StandInServer s = StandInServer.start(0, "1.0.1");
        String port = System.getProperty("http.proxyPort"), tlsPort = System.getProperty("https.proxyPort");
        // Clearing the private singleton field through reflection makes the next getInstance build
        // a new client.
        Field f = HttpServiceHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // a fresh client: no kept-alive connection to the first proxy
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("https.proxyPort", String.valueOf(s.tlsProxyPort()));
        try {
            start();
            assertTrue(notices().isEmpty());
        } finally {
            // The finally block restores both proxy ports and clears the client again, so later
            // tests build a client through the original proxy.
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyPort", tlsPort);
            f.set(null, null);
            s.stop();
        }
    }

    /**
     * Starts the permission screen from the intent the main screen launched and checks that it
     * asks for PERMS in order. It then denies all three (-1 is PackageManager.PERMISSION_DENIED)
     * and lets one second of main-looper time pass before returning the main screen's dialog.
     */
    private MaterialDialog deny() {
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(p).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(r.requestedPermissions));
        p.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{-1, -1, -1});
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return a.getMDialog();
    }

    @Test
    public void deniedMapPermissionsOfferTheSettingsPage() {
        start();
        vp.setCurrentItem(2);
        deny().cancel(); // Back
        ShadowLooper.idleMainLooper();
        ctrl.pause().resume(); // back on the map page: asked again
        MaterialDialog d = deny();
        // After the second denial the dialog is showing with the title 系统提示, and its positive
        // button opens this app's details page in the system settings.
        assertTrue(d.isShowing());
        assertEquals("系统提示", d.getTitleView().getText().toString());
        d.getActionButton(DialogAction.POSITIVE).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.pridatra.cityservice", i.getDataString());
    }

    @Test
    public void grantedMapPermissionsStartLocation() {
        // Granting all three permissions up front means the map page starts no request screen and
        // keeps no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        start();
        int[] n = {0};
        // Counts posts on the start location key; showing the map page must post exactly once.
        LiveDataBus.get().with("start location").observe(a, o -> n[0]++);
        vp.setCurrentItem(2);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, n[0]);
        assertNull(a.getMDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aRemovedMapFragmentNoLongerFollowsLocationStarts() {
        start();
        // A separate MapFragment is added and then removed with commitNow, so both steps finish
        // before the post below.
        MapFragment f = new MapFragment();
        a.getSupportFragmentManager().beginTransaction().add(f, "old").commitNow();
        AMap map = ((MapView) f.getView().findViewById(R.id.map_fragment)).getMap();
        map.setMyLocationEnabled(false);
        a.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        // After removal, a start location post must not switch location display back on in the
        // removed fragment's map.
        LiveDataBus.get().with("start location").setValue(true);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(map.isMyLocationEnabled());
    }

    @Test
    public void mapButtonsToggleTravelAndOpenTheMaps() {
        start();
        vp.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        View sub = page(2).findViewById(R.id.layout_travel_subTab);
        // The travel button starts no screen and switches the sub-tab between visible and gone.
        assertNull(click(R.id.btn_travel));
        assertEquals(View.VISIBLE, sub.getVisibility());
        click(R.id.btn_travel);
        assertEquals(View.GONE, sub.getVisibility());
        assertEquals(FoodMapActivity.class.getName(), click(R.id.btn_food).getComponent().getClassName());
        assertEquals(TripMapActivity.class.getName(), click(R.id.btn_trip).getComponent().getClassName());
        // The three buttons open the same travel map screen and differ only in para1: "1", "2" and
        // "3" in this order.
        int[] ids = {R.id.btn_scenic, R.id.btn_park, R.id.btn_wc};
        for (int k = 0; k < 3; k++) {
            Intent i = click(ids[k]);
            assertEquals(TravelMapActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(String.valueOf(k + 1), i.getStringExtra("para1"));
        }
    }
}
