/*
 * Robolectric tests of the login screen against TestSupport's server. A good login closes the
 * screen and keeps the ticket even after the MMKV store is read afresh. A wrong password shows the
 * server's text, and empty fields are checked in order before any request is made.
 */
package com.pridatra.cityservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.pridatra.cityservice.login.LoginActivity;
import com.pridatra.cityservice.login.RegisterActivity;
import com.pridatra.cityservice.utils.UserUtils;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static { TestSupport.SERVER.port(); }

    /**
     * Builds a fully set-up login screen, fills both fields and presses confirm. It does not wait
     * for the answer, so callers wait for the screen to finish or for a toast themselves.
     */
    private static LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_userName)).setText(user);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        activity.findViewById(R.id.btn_confirm).performClick();
        return activity;
    }

    @Test
    public void loginClosesTheScreenAndKeepsTheTicket() {
        LoginActivity activity = login("demo", "123456");
        TestSupport.await(activity::isFinishing);
        assertTrue(UserUtils.INSTANCE.isLogin());
        MMKV.initialize(RuntimeEnvironment.getApplication()); // a new app start reads the store afresh
        assertTrue(UserUtils.INSTANCE.isLogin());
        // After all pending main-looper work has run, a second login screen must still be open.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("closed on the old Login success", again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        login("demo", "bad");
        TestSupport.await(() -> TestSupport.latestToast() != null);
        assertEquals("用户名或密码错误", TestSupport.latestToast());
    }

    @Test
    public void emptyFieldsToastUsernameFirstAndMenuOpensRegistration() {
        // With both fields empty, the username toast is the last one shown, so the password is not
        // checked in the same press.
        LoginActivity activity = login("", "");
        assertEquals("请输入用户名", TestSupport.latestToast());
        ((EditText) activity.findViewById(R.id.edit_userName)).setText("demo");
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入密码", TestSupport.latestToast());
        // The toolbar's right menu item starts the registration screen and leaves the login screen
        // open.
        shadowOf(activity).clickMenuItem(R.id.menu_right);
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
