/*
 * Login screen: the confirm button reads the user name and password, rejects either one when empty
 * with a toast, and hands them to NetworkManager.login. The screen does not wait on that call's
 * result directly. Instead it listens on LiveDataBus for a login-success or mobile-login-success
 * event and finishes itself when either one arrives. The toolbar's right menu item opens
 * RegisterActivity.
 */
package com.pridatra.cityservice.login

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.jeremyliao.livedatabus.LiveDataBus
import com.pridatra.cityservice.R
import com.pridatra.cityservice.networking.manager.BusConfig
import com.pridatra.cityservice.networking.manager.NetworkManager
import com.pridatra.pdbase.base.BaseActivity

class LoginActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initToolbar()
        initLayout()
        initBus()


    }

    /**
     * Both fields are read at click time, so the latest typed text is used. The user name is
     * checked before the password, so each click shows at most one toast.
     */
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


                NetworkManager(this@LoginActivity).login(userName, password)

            }

        })
    }


    /**
     * These observers are bound to this activity's lifecycle, so they stop once it is destroyed.
     * The mobile-login key lets a login completed through the registration screens close this
     * screen as well.
     */
    private fun initBus() {
        LiveDataBus.get().with(BusConfig.BUS_KEY_LOGIN_SUCCESS).observe(this, Observer<Any> {
            this@LoginActivity.finish()
        })

        LiveDataBus.get().with(BusConfig.BUS_KEY_MOBILE_LOGIN_SUCCESS).observe(this, Observer<Any> {
            this@LoginActivity.finish()
        })
    }


    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_login))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_register, menu)


        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.menu_right) {
            openActivity(RegisterActivity::class.java)
        }

        return super.onOptionsItemSelected(item)
    }
}
