/*
 * Keeps at most one spinning progress indicator: show builds and displays it only when none
 * exists, and dismiss clears it so the next show builds another.
 */
package com.pridatra.cityservice.utils

import android.content.Context

import com.kaopiz.kprogresshud.KProgressHUD

object HUD {
    var hud: KProgressHUD? = null
    fun showProgressHUD(context: Context) {
        if (hud == null) {
            hud = KProgressHUD.create(context)
                .setSize(60, 60)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            hud?.show()
        }
    }

    fun dismissProgressHUD() {
        if (hud == null) return
        hud!!.dismiss()
        hud = null
    }
}
