/*
 * Hosts four fragments in a pager driven by a bottom tab bar. After an update-info result arrives
 * over the LiveDataBus, it shows a notice at most once per installed version. Whenever page index
 * 2 (the map) is shown, it requests location, phone-state and storage permissions. A denial opens
 * a settings prompt. mDialog tracks whether that prompt is open, so no second prompt can stack on
 * it and onResume does not re-check while it is up.
 */
package com.pridatra.cityservice.main

import android.Manifest
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.AppUtils
import com.jeremyliao.livedatabus.LiveDataBus
import com.pridatra.cityservice.R
import com.pridatra.cityservice.bean.UpdateApp
import com.pridatra.cityservice.map.MapFragment
import com.pridatra.cityservice.me.MeFragment
import com.pridatra.cityservice.networking.manager.BusConfig
import com.pridatra.cityservice.networking.manager.NetworkManager
import com.pridatra.cityservice.utils.PermissionPageUtils
import com.pridatra.pdbase.base.BaseActivity
import com.pridatra.pdbase.widget.NoScrollViewPager
import com.tencent.mmkv.MMKV
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    // Order must match the tab items added in initLayout, since tab index maps to page index;
    // index 2 is the map page the permission logic checks.
    var fragments: List<Fragment> = listOf(HomeFragment().newInstance(), ServiceFragment().newInstance(),
            MapFragment().newInstance(), MeFragment().newInstance())

    // Non-null only while the settings prompt is open; every exit path of that dialog resets it to
    // null.
    var mDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initLayout()
    }

    override fun onResume() {
        super.onResume()
        // Re-checks on return, for example from the system permission page opened by the prompt;
        // skipped while the prompt is still showing so no request stacks behind it.
        if (viewPager.currentItem == 2 && mDialog == null) {
            checkPermission()
        }
    }

    private fun initLayout() {
        //底部导航器
        val selfColor = resources.getColor(R.color.colorAccent)

        // Both colors use colorAccent and icons are not tinted, so selection shows only through
        // the selected icon variant.
        val navigationController = home_tab.material()
                .addItem(R.mipmap.tabbar_home, R.mipmap.tabbar_home_selected, "首页", selfColor)
                .addItem(R.mipmap.tabbar_service, R.mipmap.tabbar_service_selected, "惠民", selfColor)
                .addItem(R.mipmap.tabbar_map, R.mipmap.tabbar_map_selected, "地图", selfColor)
                .addItem(R.mipmap.tabbar_me, R.mipmap.tabbar_me_selected, "我", selfColor)
                .setDefaultColor(resources.getColor(R.color.colorAccent))
                .dontTintIcon()
                .build()

        viewPager.adapter = MainPageAdapter(supportFragmentManager, fragments)
        navigationController.setupWithViewPager(viewPager)
        // Lets onPageSelected react when page 2 is reached by swipe or tab.
        viewPager.addOnPageChangeListener(this)

        getUpdateInfo()
    }

    /**
     * 获取更新信息
     */
    private fun getUpdateInfo() {
        // The observer is tied to this activity's lifecycle and registered before the request
        // below, so the posted result has a listener.
        LiveDataBus.get().with(BusConfig.BUS_KEY_UPDATE_INFO).observe(this, object : Observer<Any> {
            override fun onChanged(value: Any?) {
                val updateApp = value as UpdateApp
                // Flag keyed by the installed version name, default false; it is set to true after
                // every result, even when versions differ, so the notice can appear at most once
                // per installed version.
                val isNet = MMKV.defaultMMKV().getBoolean(AppUtils.getAppVersionName(), false)

                // The notice shows only when the server version name equals the installed one.
                if (updateApp.version == AppUtils.getAppVersionName() && !isNet) {
                    // Not cancelable by touching outside; the user closes it with the negative
                    // button.
                    val dialog = MaterialDialog.Builder(this@MainActivity)
                            .customView(R.layout.popup_update_info, false)
                            .canceledOnTouchOutside(false)
                            .negativeText("我知道啦")
                            .show()

                    dialog.customView!!.findViewById<TextView>(R.id.txt_vision).text =
                            "版本已更新至V${AppUtils.getAppVersionName()}"

                    dialog.customView!!.findViewById<TextView>(R.id.txt_content).text =
                            updateApp.description
                }

                //存储当前版本是否提示过
                MMKV.defaultMMKV().putBoolean(AppUtils.getAppVersionName(), true)
            }
        })
        // Starts the request whose result comes back through BUS_KEY_UPDATE_INFO to the observer
        // above.
        NetworkManager(this).getUpdateInfo()
    }


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        if (position == 2) {
            checkPermission()
        }
    }

    private fun checkPermission() {
        // On denial, the settings prompt opens; on grant, true is posted on BUS_KEY_START_LOCATION
        // for listeners that start locating.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onDenied {
                    toSystemSetting()
                }
                .onGranted {
                    LiveDataBus.get().with(BusConfig.BUS_KEY_START_LOCATION).postValue(true)
                }
                .start()
    }

    private fun toSystemSetting() {
        // Keeps a single prompt even if several denials arrive.
        if (mDialog != null) {
            return
        }

        // Cancel, positive and negative each clear mDialog, so a later denial can show the prompt
        // again.
        mDialog = MaterialDialog.Builder(this)
                .title("系统提示")
                .content("暂无权限，请在设置中修改权限，否则无法使用地图服务")
                .positiveText("去设置")
                .negativeText("取消")
                .canceledOnTouchOutside(false)
                .cancelListener { mDialog = null }
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        PermissionPageUtils(this@MainActivity).jumpPermissionPage()
                        mDialog = null
                    }
                })
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                        mDialog = null
                    }
                })
                .show()
    }
}
