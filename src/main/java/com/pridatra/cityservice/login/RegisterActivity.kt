/*
 * First registration step: collects a mobile number and a verification code, then passes both on
 * to Register2Activity. Requesting a code checks the number's format and calls
 * NetworkManager.getCodeWithMobile. The 60-second countdown on the code button starts only when
 * the get-code event arrives on LiveDataBus, not on the click itself. The single CountDownTimer
 * field is shared by startTimer, stopTimer and onDestroy; onDestroy cancels it so no tick touches
 * views after the screen is gone. This screen also finishes on the same mobile-login-success event
 * that Register2Activity waits for.
 */
package com.pridatra.cityservice.login

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.RegexUtils
import com.jeremyliao.livedatabus.LiveDataBus
import com.pridatra.cityservice.R
import com.pridatra.cityservice.common.WebActivity
import com.pridatra.cityservice.networking.manager.BusConfig
import com.pridatra.cityservice.networking.manager.NetworkManager
import com.pridatra.pdbase.base.BaseActivity

class RegisterActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        initToolbar()
        initLayout()
        initBus()


    }

    override fun onDestroy() {
        super.onDestroy()

        stopTimer()

    }


    /**
     * Holds the current countdown, or null before the first code event. After cancel it keeps the
     * old instance, which stopTimer can cancel again without effect.
     */
    var timer: CountDownTimer? = null


    private fun initLayout() {
        val btn = findViewById<Button>(R.id.btn_agreement);
        btn.setText(Html.fromHtml("注册即表明同意<font color='#614c0b'>用户协议</font>和<font color='#614c0b'>隐私政策</font>,请仔细阅读"));


        findViewById<TextView>(R.id.btn_getCode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val mobile = findViewById<EditText>(R.id.edit_mobile).text.toString()
                if (!RegexUtils.isMobileSimple(mobile)) {
                    showToast("请输入正确的手机号码")
                    return
                }

                NetworkManager(this@RegisterActivity).getCodeWithMobile(mobile)


            }

        })


        // Confirm only checks that both fields are non-empty. The mobile number's format is
        // checked only by the get-code button.
        findViewById<ImageView>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val mobile = findViewById<EditText>(R.id.edit_mobile).text.toString()
                val code = findViewById<EditText>(R.id.edit_code).text.toString()

                if (mobile.isEmpty()) {
                    showToast("请输入正确的手机号码")
                    return
                }

                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }

                // The number and code go on as two extra values, which Register2Activity reads
                // back as para1 and para2.
                openActivity(Register2Activity::class.java, mobile, code)
            }
        })


        //用户协议
        findViewById<Button>(R.id.btn_agreement).setOnClickListener {
            val intent = Intent(this@RegisterActivity, WebActivity::class.java)
            intent.putExtra("title", "服务条款")
            intent.putExtra("url", "https://portal.example/.app/agreenment.html")
            startActivity(intent)
        }


    }


    private fun initBus() {
        LiveDataBus.get().with(BusConfig.BUS_KEY_GET_CODE).observe(this, Observer<Any> {
            startTimer()
        })

        LiveDataBus.get().with(BusConfig.BUS_KEY_MOBILE_LOGIN_SUCCESS).observe(this, Observer<Any> {
            this@RegisterActivity.finish()
        })
    }


    /**
     * Cancelling first keeps at most one timer running if the code event arrives again before the
     * previous countdown ends.
     */
    private fun startTimer() {
        stopTimer()
        timer = object : CountDownTimer(60 * 1000, 1000) {
            // Puts the get-code label back on the button once the 60 seconds run out.
            override fun onFinish() {
                val textView = findViewById<TextView>(R.id.btn_getCode)
                textView.text = "获取验证码"
            }

            // Shows whole seconds left, truncated: 42,700 ms remaining gives 42700 / 1000 = 42.
            override fun onTick(millisUntilFinished: Long) {
                val textView = findViewById<TextView>(R.id.btn_getCode)
                textView.text = "${millisUntilFinished / 1000} 秒"
            }

        }
        timer!!.start()
    }

    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
        }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_register))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_login, menu)


        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Here the right menu item just finishes the screen, returning to whatever started it,
        // such as LoginActivity.
        if (item!!.itemId == R.id.menu_right) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
