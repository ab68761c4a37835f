/*
 * Second registration step: takes the mobile number and verification code handed in by the
 * previous screen, asks for a user name and password, and calls NetworkManager.mobileLogin with
 * all four. Closing is driven by events: the screen finishes when the mobile-login-success key
 * fires on LiveDataBus. RegisterActivity and LoginActivity observe the same key.
 */
package com.pridatra.cityservice.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.jeremyliao.livedatabus.LiveDataBus
import com.pridatra.cityservice.R
import com.pridatra.cityservice.networking.manager.BusConfig
import com.pridatra.cityservice.networking.manager.NetworkManager
import com.pridatra.pdbase.base.BaseActivity

class Register2Activity : BaseActivity() {

    /**
     * Read from the intent on first access, which happens in the click handler after onCreate. The
     * value is the para1 extra, or null if that extra was not supplied.
     */
    val mobile by lazy {
        intent.getStringExtra("para1")
    }

    /**
     * Same lazy read, for the para2 extra holding the code passed on by the previous screen.
     */
    val code by lazy {
        intent.getStringExtra("para2")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register2)

        initToolbar()
        initLayout()
        initBus()


    }


    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_register2))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun initLayout() {
        findViewById<ImageView>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val userName = findViewById<EditText>(R.id.edit_userName).text.toString()
                val password = findViewById<EditText>(R.id.edit_password).text.toString()

                if (userName.isEmpty()) {
                    showToast("请输入用户名")
                    return
                }

                if (password.isEmpty()) {
                    showToast("请输入密码")
                    return
                }

                NetworkManager(this@Register2Activity).mobileLogin(mobile, code, userName, password)

            }

        })


    }


    private fun initBus() {
        LiveDataBus.get().with(BusConfig.BUS_KEY_MOBILE_LOGIN_SUCCESS).observe(this, Observer<Any> {
            this@Register2Activity.finish()
        })


    }
}
