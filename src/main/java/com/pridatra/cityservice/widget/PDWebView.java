package com.pridatra.cityservice.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.pridatra.cityservice.R;
import com.pridatra.cityservice.common.WebActivity;
import com.pridatra.cityservice.utils.HUD;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

public class PDWebView extends RelativeLayout {
    private Context mContext;
    private WebView webView;
    private RelativeLayout layout_error;

    public PDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initLayout();
    }

    private void initLayout(){
        LayoutInflater.from(mContext).inflate(R.layout.widget_webview, this);

        webView = findViewById(R.id.webView);
        layout_error = findViewById(R.id.layout_error);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        // 是否开启 APP 缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        //支持地理定位
        webSettings.setGeolocationEnabled(true);
        // Long.MAX_VALUE sets the app cache size limit as high as a long allows.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webView.setWebViewClient(new PDWebClient(mContext));
    }

    public void loadUrl(String url){
        webView.loadUrl(url);
    }

    private class PDWebClient extends WebViewClient {
        private Context context;
        private PDWebClient(Context context){
            super();
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String webUrl = "";
            String title = "";
            if (url.startsWith("app://")){
                String[] strings = url.split("\\$");
                // The checks use contains on the whole URL and run in order, so the first keyword
                // found anywhere in the URL picks the branch.
                if (url.contains("next")){
                    try {
                        title = URLDecoder.decode(strings[2].substring(6), "UTF-8");
                        webUrl = URLDecoder.decode(strings[1].substring(4), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Empty targets and file-scheme targets are refused with a toast, so neither
                    // is opened in a new WebActivity. Decode errors leave webUrl empty and land
                    // here too.
                    if (webUrl.length() == 0 || "file".equalsIgnoreCase(Uri.parse(webUrl.trim()).getScheme())){
                        Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    Intent intent =new Intent(context, WebActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", webUrl);
                    context.startActivity(intent);

                }else if (url.contains("back")){ //关闭界面
                    ((Activity)context).finish();
                }else if (url.contains("backHome")) {
                    ((Activity)context).finish();
                } else if (url.contains("callPhone")){
                    // Everything after the first four characters of the second part becomes the
                    // number. ACTION_DIAL only fills in the dialer and places no call.
                    String phone = strings[1].substring(4);
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phone);
                    intent.setData(data);
                    context.startActivity(intent);
                }else if (url.contains("toShop")){ //进入门店
                    // The shop link is sent only when that package is installed; otherwise the
                    // user gets a toast. NEW_TASK is set because the intent leaves this app.
                    boolean installed= AppUtils.isAppInstalled("com.dianping.v1");
                    if (installed) {
                        String shopId = strings[1].substring(3);
                        Intent intent =new Intent();
                        intent.setData(Uri.parse("dianping://shopinfo?id=" + shopId));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "请安装大众点评APP", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }else {
                // All other schemes get the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            HUD.INSTANCE.dismissProgressHUD();
            stopTimer();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            HUD.INSTANCE.showProgressHUD(context);
            startTimer();
            // Hiding the error panel at each start lets a reload after an error show the WebView
            // again.
            loadErrorView(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            HUD.INSTANCE.dismissProgressHUD();
            stopTimer();
            loadErrorView(true);
        }
    }

    /**
     * Exactly one of the error panel and the WebView is visible at a time.
     */
    private void loadErrorView(boolean show){
        layout_error.setVisibility(show ? View.VISIBLE : View.GONE);
        webView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private Timer timer;
    private TimerTask timerTask;

    private void startTimer(){
        // a cancelled Timer or an already scheduled task cannot be scheduled again
        stopTimer();
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimeOutTask();
        }
        // If neither onPageFinished nor onReceivedError arrives within 8000 ms, TimeOutTask shows
        // the error panel.
        timer.schedule(timerTask,8000);
    }

    private void stopTimer(){
        if (timer != null){
            timer.cancel();
        }
        // Clearing both references makes the next startTimer build a new Timer and task.
        timer = null;
        timerTask = null;
    }

    private class TimeOutTask extends TimerTask{
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the HUD and visibility changes are
            // posted to the view's UI thread.
            PDWebView.this.post(new Runnable() {
                @Override
                public void run() {
                    HUD.INSTANCE.dismissProgressHUD();
                    loadErrorView(true);
                }
            });
        }
    }

}
