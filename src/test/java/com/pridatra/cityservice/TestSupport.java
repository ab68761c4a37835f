package com.pridatra.cityservice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** The stand-in server, started once for all tests, with the settings that point the app at it. */
public final class TestSupport {
    public static final StandInServer SERVER;

    static {
        try {
            SERVER = StandInServer.start(0, "1.0");
            System.setProperty("javax.net.ssl.trustStore", StandInServer.keyStore().toString());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("cityservice.baseUrl", "http://127.0.0.1:" + SERVER.port() + "/v1/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(SERVER.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(SERVER.tlsProxyPort()));
        System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Runs the main looper until the condition holds (network answers arrive after real time). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Makes the package count as installed, as the app's AppUtils.isAppInstalled asks. */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The text of the latest toast, whether made by Toast.makeText or by utilcode's ToastUtils. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
