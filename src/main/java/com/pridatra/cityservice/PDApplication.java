/*
 * Sets up process-wide libraries when the app process starts: the X5 web engine, the Logger output
 * adapter and MMKV storage, then logs the MMKV root directory.
 */
package com.pridatra.cityservice;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;

public class PDApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        initX5WebView();
        // Added before the Logger.d call below so that message has an adapter to print through.
        Logger.addLogAdapter(new AndroidLogAdapter());
        String root = MMKV.initialize(this);
        Logger.d("mmkv root: " + root);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initX5WebView() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // Starts X5 setup; the result arrives later through the callback, which only logs whether
        // the view finished initializing.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
