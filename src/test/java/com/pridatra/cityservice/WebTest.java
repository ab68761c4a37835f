package com.pridatra.cityservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridatra.cityservice.bean.LoginModel;
import com.pridatra.cityservice.common.WebActivity;
import com.pridatra.cityservice.utils.UserUtils;
import com.pridatra.cityservice.widget.PDWebView;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading TestSupport.SERVER in a static block forces TestSupport's static setup to run first.
 * That setup starts the local server and sets the base URL, proxy and trust store properties
 * before any activity is built.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    static { TestSupport.SERVER.port(); }

    /**
     * These fields are set by open(), which every test calls before anything else.
     */
    private WebActivity a;
    private PDWebView pd;
    private WebView x5;
    private android.webkit.WebView sys;
    private WebViewClient c;

    private void open(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("title", "标题");
        a = Robolectric.buildActivity(WebActivity.class, i).setup().get();
        pd = a.findViewById(R.id.pdWebview);
        x5 = pd.findViewById(R.id.webView);
        // The cast works because the SDK view wraps a platform WebView here. The Robolectric
        // shadow of that WebView keeps the client the activity set on it.
        sys = (android.webkit.WebView) x5.getView();
        c = shadowOf(sys).getWebViewClient();
    }

    /**
     * Clears toasts so latestToast sees only this link's toast. It requires the client to claim
     * the link by returning true. It returns the next started intent, or null if nothing started;
     * reading the intent also consumes it.
     */
    private Intent go(String link) {
        ShadowToast.reset();
        assertTrue(c.shouldOverrideUrlLoading(sys, link));
        return shadowOf(a).getNextStartedActivity();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Reads a private PDWebView field by reflection, so the test can reach the timeout timer and
     * its task.
     */
    private Object field(String name) throws Exception {
        Field f = PDWebView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(pd);
    }

    @Test
    public void webScreenLoadsTheUrlWithTheTicketAndShowsTheTitle() {
        // The saved ticket T2 must be appended to the start URL. Because the URL already has a
        // query, it becomes &uid=T2.
        UserUtils.INSTANCE.saveLogin(new LoginModel("T2", "k", false));
        open("http://h.example/p?x=1");
        assertEquals("http://h.example/p?x=1&uid=T2", x5.getUrl());
        assertEquals("标题", ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void appLinksOpenDialShopAndClose() throws Exception {
        open("http://h.example/p");
        // The target URL and title are encoded so that their ?, & and = do not clash with the
        // link's $name=value parts. The decoded values, including the & and the space, must reach
        // the new WebActivity unchanged.
        Intent i = go("app://next$url=" + enc("http://h.example/q?a=1&b=2") + "$title=" + enc("详 情"));
        assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://h.example/q?a=1&b=2", i.getStringExtra("url"));
        assertEquals("详 情", i.getStringExtra("title"));
        // An empty url and a file: url are both refused: no activity starts and the 参数错误 toast
        // shows.
        for (String bad : new String[]{"", "file:///sdcard/a.html"}) {
            assertNull(go("app://next$url=" + enc(bad) + "$title=t"));
            assertEquals("参数错误", TestSupport.latestToast());
        }
        i = go("app://callPhone$tel=10086");
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
        // Without the shop app installed, the link only shows a toast. Once the package is
        // registered as installed, the same link gives a shopinfo intent carrying id 42.
        assertNull(go("app://toShop$id=42"));
        assertEquals("请安装大众点评APP", TestSupport.latestToast());
        TestSupport.install("com.dianping.v1");
        assertEquals("dianping://shopinfo?id=42", go("app://toShop$id=42").getDataString());
        assertFalse(a.isFinishing());
        go("app://back");
        assertTrue(a.isFinishing());
    }

    @Test
    public void errorViewOnLoadErrorAndAfterTheTimeout() throws Exception {
        open("http://h.example/p");
        View err = pd.findViewById(R.id.layout_error);
        c.onPageStarted(sys, "http://h.example/p", null);
        // onPageStarted schedules the timeout task. scheduledExecutionTime minus now lands in
        // (7000, 8000], which shows an 8 s delay minus the time already elapsed.
        Timer timer = (Timer) field("timer");
        long left = ((TimerTask) field("timerTask")).scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue(left > 7000 && left <= 8000);
        c.onPageFinished(sys, "http://h.example/p");
        // Timer.schedule throws IllegalStateException on a cancelled Timer, which proves that
        // onPageFinished cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {}
        }, 1)); // cancelled: the timeout never fires
        // The timer is cancelled and its task run by hand, so the timeout path runs without an 8 s
        // wait. Idling the main looper then runs anything the task posted there before the views
        // are checked.
        c.onPageStarted(sys, "http://h.example/p", null);
        ((Timer) field("timer")).cancel();
        ((TimerTask) field("timerTask")).run(); // what the timer runs after 8 s
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, err.getVisibility());
        assertEquals(View.GONE, x5.getVisibility());
        // A new page start hides the error view again.
        c.onPageStarted(sys, "http://h.example/p", null);
        assertEquals(View.GONE, err.getVisibility());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. A load error has the same effect on the views as
        // the timeout.
        c.onReceivedError(sys, -2, "down", "http://h.example/p");
        assertEquals(View.VISIBLE, err.getVisibility());
        assertEquals(View.GONE, x5.getVisibility());
    }

    @Test
    public void toolbarBackArrowClosesTheScreen() {
        open("http://h.example/p");
        // android.R.id.home is the toolbar's up arrow. The activity must report it as handled and
        // finish.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(a.isFinishing());
    }
}
