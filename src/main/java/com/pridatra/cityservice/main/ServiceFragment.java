/*
 * Web tab that sets the toolbar title and loads the "/peopleServices" page under the base HTML
 * URL, with the uid appended by WebFragment.loadUrl.
 */
package com.pridatra.cityservice.main;

import android.os.Bundle;
import android.view.View;

import com.pridatra.cityservice.common.WebFragment;
import com.pridatra.cityservice.networking.UrlHelper;

public class ServiceFragment extends WebFragment {


    public ServiceFragment newInstance() {
        return new ServiceFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("惠民");
        // Runs after WebFragment.onCreateView, so the web view and title view already exist. The
        // path is joined directly onto the base URL.
        loadUrl(UrlHelper.INSTANCE.getHTML_BASE_URL() + "/peopleServices");
    }
}
