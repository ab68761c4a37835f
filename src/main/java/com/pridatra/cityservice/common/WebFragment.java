/*
 * Hosts a PDWebView under a toolbar and loads a page taken either from fragment arguments or from
 * a subclass. onCreateView inflates the layout, makes the toolbar the activity's support action
 * bar, then reads the "url" and "title" arguments. A non-empty title goes into the custom title
 * view and turns on the up arrow. A non-empty URL is loaded with the user's ticket appended as a
 * uid query parameter. Subclasses can instead call setTitle and loadUrl once the view exists.
 */
package com.pridatra.cityservice.common;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.cityservice.R;
import com.pridatra.cityservice.utils.UserUtils;
import com.pridatra.cityservice.widget.PDWebView;
import com.pridatra.pdbase.base.BaseFragment;

public class WebFragment extends BaseFragment {


    private PDWebView pdWebview;

    private TextView toolbar_title;
    private Toolbar toolbar;
    private ActionBar actionBar;

    /**
     * Returns a new fragment, not this one, with url and title stored as arguments for
     * loadWithUrlAndTitle to read when the view is created.
     */
    public WebFragment newInstance(String url, String title) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        initLayout(view);
        loadWithUrlAndTitle();
        return view;
    }

    private void initLayout(View view) {
        toolbar = view.findViewById(R.id.toolbar_web);
        pdWebview = view.findViewById(R.id.pdWebview);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Blanks the toolbar's own title; the visible text goes into the toolbar_title TextView
        // through setTitle.
        toolbar.setTitle("");
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
    }

    private void loadWithUrlAndTitle() {
        Bundle arguments = getArguments();
        // Fragments created without arguments load nothing here, which leaves the page to a
        // subclass.
        if (arguments == null) return;
        String url = arguments.getString("url");
        String title = arguments.getString("title");

        if (title != null && title.length() > 0) {
            setTitleWithBack(title);
        }

        if (url != null && url.length() > 0) {
            loadUrl(url);
        }
    }

    /**
     * Needs initLayout to have run, since toolbar_title is only bound there.
     */
    public void setTitle(String string) {
        toolbar_title.setText(string);
    }

    private void setTitleWithBack(String string) {
        if (actionBar != null) {
            // Hides the action bar's built-in title so only the custom TextView shows text, and
            // turns on the up arrow.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(string);
    }


    public void loadUrl(String url) {
        StringBuilder stringBuilder = new StringBuilder(url);
        // Picks the separator by whether any "?" is present: "/page" becomes "/page?uid=T" and
        // "/page?a=1" becomes "/page?a=1&uid=T", where T is the ticket.
        if (!url.contains("?"))
            stringBuilder.append("?");
        else
            stringBuilder.append("&");
        stringBuilder.append("uid=").append(UserUtils.INSTANCE.getTicket());

        pdWebview.loadUrl(stringBuilder.toString());
    }


    /**
     * Loads the URL exactly as given, without adding the uid parameter.
     */
    public void loadUrlNone(String url) {
        pdWebview.loadUrl(url);
    }


}
