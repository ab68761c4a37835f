/*
 * Shows the logged-in user's nickname and mobile number on a profile screen, and sends anyone not
 * logged in to LoginActivity when they tap the avatar or either button. In onCreate it subscribes
 * to three bus keys. Either login-success key starts a user-info request through NetworkManager,
 * and the user-info key carries the UserInfoModel that fills the views. setUserInfo writes to the
 * view fields that initLayout assigns, so it relies on onCreateView having run. If UserUtils
 * already reports a login, the stored info is shown straight away without waiting for the bus.
 */
package com.pridatra.cityservice.me;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jeremyliao.livedatabus.LiveDataBus;
import com.pridatra.cityservice.R;
import com.pridatra.cityservice.bean.UserInfoModel;
import com.pridatra.cityservice.login.LoginActivity;
import com.pridatra.cityservice.networking.manager.BusConfig;
import com.pridatra.cityservice.networking.manager.NetworkManager;
import com.pridatra.cityservice.utils.UserUtils;
import com.pridatra.pdbase.base.BaseFragment;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private Button btn_personal;
    private Button btn_edit;
    private CircleImageView imageHeader;
    private TextView txt_name;
    private TextView txt_mobile;

    public MeFragment newInstance() {
        return new MeFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observers are registered here rather than in onCreateView, so they are registered
        // once per fragment and not again each time the view is rebuilt. They are tied to the
        // activity's lifecycle, not the fragment's.
        initBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_me, container, false);
        initLayout(view);
        return view;
    }

    private void initLayout(View view){
        btn_personal =  view.findViewById(R.id.btn_personal);
        btn_edit = view.findViewById(R.id.btn_edit);
        imageHeader = view.findViewById(R.id.image_head);
        txt_name = view.findViewById(R.id.txt_name);
        txt_mobile = view.findViewById(R.id.txt_mobile);

        btn_personal.setOnClickListener(this);
        btn_edit.setOnClickListener(this);
        imageHeader.setOnClickListener(this);

        // The stored info is used for the first render. Later updates come only through the
        // BUS_KEY_USERINFO observer.
        if (UserUtils.INSTANCE.isLogin()){
            setUserInfo(UserUtils.INSTANCE.getUserInfo());
            btn_personal.setText("个人认证");
        }else {
            btn_personal.setText("点击登录");
        }
    }

    private void initBus(){
        // Both login keys trigger the same request. This only starts the request; the screen
        // changes only when a value is posted under BUS_KEY_USERINFO.
        LiveDataBus.get().with(BusConfig.BUS_KEY_LOGIN_SUCCESS).observe(getActivity(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                new NetworkManager(getContext()).getUserInfo();
            }
        });

        LiveDataBus.get().with(BusConfig.BUS_KEY_MOBILE_LOGIN_SUCCESS).observe(getActivity(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                new NetworkManager(getContext()).getUserInfo();
            }
        });

        LiveDataBus.get().with(BusConfig.BUS_KEY_USERINFO).observe(getActivity(), new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                // The cast expects every value posted on this key to be a UserInfoModel; any other
                // type throws ClassCastException. A null value passes the cast, and setUserInfo
                // ignores it.
                setUserInfo((UserInfoModel) o);
            }
        });
    }

    private void setUserInfo(UserInfoModel userInfo){
        // On null, all views keep whatever they showed before.
        if (userInfo == null) return;
        // Only a null nick hides the name view. An empty string leaves an empty visible view.
        txt_name.setVisibility(userInfo.getNick() == null ? View.GONE : View.VISIBLE);
        txt_name.setText(userInfo.getNick());
        // String concatenation turns a null mobile into the text "null" after the prefix.
        txt_mobile.setText("电话:" + userInfo.getMobile());
        btn_personal.setText("个人认证");
    }
    @Override
    public void onClick(View v) {
        // All three targets do the same thing: they open login only when the user is not logged
        // in. When logged in, a tap does nothing here.
        switch (v.getId()) {
            case R.id.image_head:
                if (!UserUtils.INSTANCE.isLogin()) {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.btn_personal:
                if (!UserUtils.INSTANCE.isLogin()) {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.btn_edit:
                if (!UserUtils.INSTANCE.isLogin()) {
                    openActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }
}
