/*
 * Shows a web page in a fragment: reads the url and title extras from the launching intent and
 * adds a WebFragment built from them into the fragment layout.
 */
package com.pridatra.cityservice.common

import android.os.Bundle

import com.pridatra.cityservice.R
import com.pridatra.pdbase.base.BaseActivity

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        initLayout()

    }


    private fun initLayout() {
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")


        supportFragmentManager.beginTransaction().add(R.id.fragmentLayout, WebFragment().newInstance(url, title)).commit()

    }
}
