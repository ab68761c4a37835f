package com.pridatra.pdbase.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments, which live in BaseActivity screens.
 */
public class BaseFragment extends Fragment {

    public void openActivity(Class<?> activity, String... paras) {
        ((BaseActivity) getActivity()).openActivity(activity, paras);
    }
}
