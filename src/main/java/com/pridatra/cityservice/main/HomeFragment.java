/*
 * Web tab that, once its view exists, sets the toolbar title and loads the base HTML URL with the
 * uid appended by WebFragment.loadUrl.
 */
package com.pridatra.cityservice.main;

import android.os.Bundle;
import android.view.View;

import com.pridatra.cityservice.common.WebFragment;
import com.pridatra.cityservice.networking.UrlHelper;

public class HomeFragment extends WebFragment {


    /**
     * Creates the fragment without arguments, so WebFragment's argument loading does nothing and
     * onViewCreated supplies the page.
     */
    public HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("首页");
        loadUrl(UrlHelper.INSTANCE.getHTML_BASE_URL());
    }
}
