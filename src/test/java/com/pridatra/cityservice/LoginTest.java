package com.pridatra.cityservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pridatra.cityservice.login.LoginActivity;
import com.pridatra.cityservice.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static { TestSupport.SERVER.port(); }

    @Test
    public void loginClosesTheScreenAndKeepsTheTicket() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_userName)).setText("demo");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("123456");
        activity.findViewById(R.id.btn_confirm).performClick();
        TestSupport.await(activity::isFinishing);
        assertTrue(UserUtils.INSTANCE.isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_userName)).setText("demo");
        ((EditText) activity.findViewById(R.id.edit_password)).setText("bad");
        activity.findViewById(R.id.btn_confirm).performClick();
        TestSupport.await(() -> TestSupport.latestToast() != null);
        assertEquals("用户名或密码错误", TestSupport.latestToast());
    }
}
