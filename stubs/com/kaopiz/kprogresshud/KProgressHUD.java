// Stand-in for the KProgressHUD library (not served here): a modal dialog showing an indeterminate spinner.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

public class KProgressHUD {
    public enum Style { SPIN_INDETERMINATE }

    private final Dialog dialog;
    private final ProgressBar bar;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        bar = new ProgressBar(context);
        bar.setIndeterminate(true);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setSize(int width, int height) {
        float density = bar.getResources().getDisplayMetrics().density;
        this.width = Math.round(width * density);
        this.height = Math.round(height * density);
        return this;
    }

    /**
     * This stub ignores the style and always shows a plain indeterminate ProgressBar. The library
     * swaps its indicator view by style.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD show() {
        if (bar.getParent() == null) {
            dialog.setContentView(bar, new ViewGroup.LayoutParams(width, height));
            Window window = dialog.getWindow();
            if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
