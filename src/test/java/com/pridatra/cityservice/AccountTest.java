/*
 * Robolectric tests of the account flows against TestSupport's server. They cover registration
 * with the code countdown on the button, login from the Me tab, how HttpResponseProcess handles
 * each kind of answer, and UserUtils' login state. Helpers start a screen through its full setup,
 * type into and click views by id, read the latest toast, and pop the next started intent. The
 * class initializer touches TestSupport.SERVER, so TestSupport is initialized before any test
 * method runs.
 */
package com.pridatra.cityservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.pridatra.cityservice.bean.LoginModel;
import com.pridatra.cityservice.common.WebActivity;
import com.pridatra.cityservice.login.LoginActivity;
import com.pridatra.cityservice.login.Register2Activity;
import com.pridatra.cityservice.login.RegisterActivity;
import com.pridatra.cityservice.main.MainActivity;
import com.pridatra.cityservice.networking.HttpResponseModel;
import com.pridatra.cityservice.networking.HttpResponseProcess;
import com.pridatra.cityservice.utils.HUD;
import com.pridatra.cityservice.utils.UserUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.Random;

import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static { TestSupport.SERVER.port(); }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the screen's onCreate
     * subscriptions are live when this returns.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Takes the next started intent off the shadow's queue and checks its target class by name, so
     * each call sees a different intent.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Compares with the newest toast TestSupport reports, so each check sees only the last toast
     * shown before it.
     */
    private static void toast(String expected) { assertEquals(expected, TestSupport.latestToast()); }

    @Test
    public void registrationRequestsTheCodeCountsDownAndClosesAllThreeScreens() {
        LoginActivity login = start(LoginActivity.class, null);
        RegisterActivity reg = start(RegisterActivity.class, null);
        // Seven digits are rejected before any request is made, as the toast check just below
        // confirms.
        type(reg, R.id.edit_mobile, "1391234");
        click(reg, R.id.btn_getCode);
        toast("请输入正确的手机号码");
        // Builds a fresh eleven-digit number on each run: for example, nextInt returning 23456789
        // gives 10000000 + 23456789 = 33456789, so the number is 13933456789. The suffix always
        // has eight digits.
        String mobile = "139" + (10000000 + new Random().nextInt(90000000));
        type(reg, R.id.edit_mobile, mobile);
        click(reg, R.id.btn_getCode);
        // Waits until the button has switched to its countdown text.
        TestSupport.await(() -> text(reg, R.id.btn_getCode).endsWith("秒"));
        // The code the server recorded for this number is used at the confirm step below.
        String code = TestSupport.SERVER.lastCode(mobile);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The label has the form "n 秒", so the part before the space is the number of seconds
        // left.
        int left = Integer.parseInt(text(reg, R.id.btn_getCode).split(" ")[0]);
        // The main looper's clock drives the countdown. With 60 seconds left, one second gives "59
        // 秒", 58 more still show a count, and the 60th second restores the original label.
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals((left - 1) + " 秒", text(reg, R.id.btn_getCode));
        looper.idleFor(Duration.ofSeconds(58));
        assertTrue(text(reg, R.id.btn_getCode).endsWith(" 秒"));
        looper.idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", text(reg, R.id.btn_getCode));

        // An empty mobile field fails with the mobile toast again, before the code is looked at.
        type(reg, R.id.edit_mobile, "");
        click(reg, R.id.btn_confirm);
        toast("请输入正确的手机号码");
        type(reg, R.id.edit_mobile, mobile);
        click(reg, R.id.btn_confirm);
        toast("请输入验证码");
        type(reg, R.id.edit_code, code);
        click(reg, R.id.btn_confirm);
        // Confirm passes the mobile number as para1 and the code as para2 to the second step.
        Intent intent = next(reg, Register2Activity.class);
        assertEquals(mobile, intent.getStringExtra("para1"));
        assertEquals(code, intent.getStringExtra("para2"));
        // The agreement link opens the web screen with a title and an http URL as extras.
        click(reg, R.id.btn_agreement);
        Intent web = next(reg, WebActivity.class);
        assertEquals("服务条款", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").startsWith("http"));

        // A copy of the real intent with a wrong code in para2: the server's error comes back as a
        // toast, and the screen stays open.
        Register2Activity bad = start(Register2Activity.class,
                new Intent(intent).putExtra("para2", "x"));
        type(bad, R.id.edit_userName, "u" + mobile);
        type(bad, R.id.edit_password, "pw");
        click(bad, R.id.btn_confirm);
        TestSupport.await(() -> "验证码错误".equals(TestSupport.latestToast()));
        assertFalse(bad.isFinishing());

        Register2Activity reg2 = start(Register2Activity.class, intent);
        type(reg2, R.id.edit_userName, "u" + mobile);
        type(reg2, R.id.edit_password, "pw");
        click(reg2, R.id.btn_confirm);
        // Success closes the login screen and both registration screens, although each was started
        // on its own here, and leaves the user logged in.
        TestSupport.await(() -> login.isFinishing() && reg.isFinishing() && reg2.isFinishing());
        assertTrue(UserUtils.INSTANCE.isLogin());
    }

    /**
     * Starts a main screen and jumps to page index 3, the Me tab, without animation.
     */
    private static MainActivity meTab() {
        MainActivity main = start(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        return main;
    }

    private static void assertShowsDemo(MainActivity main) {
        assertEquals("演示用户", text(main, R.id.txt_name));
        assertEquals("电话:13800138000", text(main, R.id.txt_mobile));
        assertEquals("个人认证", text(main, R.id.btn_personal));
    }

    @Test
    public void meTabOpensLoginThenShowsTheUserInfoAlsoAfterARestart() {
        MainActivity main = meTab();
        assertEquals("点击登录", text(main, R.id.btn_personal));
        // While logged out, each of the three views opens the login screen; next() consumes each
        // intent, so every click is checked on its own.
        for (int id : new int[] {R.id.image_head, R.id.btn_personal, R.id.btn_edit}) {
            click(main, id);
            next(main, LoginActivity.class);
        }
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.edit_userName, "demo");
        type(login, R.id.edit_password, "123456");
        click(login, R.id.btn_confirm);
        // The main screen that is already open updates after a login made on another screen,
        // without being restarted.
        TestSupport.await(() -> "演示用户".equals(text(main, R.id.txt_name)));
        assertShowsDemo(main);
        click(main, R.id.btn_personal);
        // Once logged in, the personal button starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // A newly started main screen shows the same user, so the info outlives the screen that
        // fetched it.
        assertShowsDemo(meTab());
    }

    @Test
    public void responseProcessToastsFailuresAndCallsTheListenerOnlyOnOk() {
        LoginActivity screen = start(LoginActivity.class, null);
        Object[] got = {null};
        // The listener stores whatever data it receives, so got[0] shows whether it was ever
        // called.
        HttpResponseProcess<Object> process = new HttpResponseProcess<>(data -> got[0] = data);
        // A transport failure shows the network-error toast.
        process.onFailure(null, new IOException());
        toast("网络错误，请稍后重试");
        // A non-ok result that has a message shows the server's message.
        process.onResponse(null, Response.success(new HttpResponseModel<>("fail", "登录已失效", null)));
        toast("登录已失效");
        // A HUD is shown before the 404, so the null check below confirms that the error path
        // dismisses it.
        HUD.INSTANCE.showProgressHUD(screen);
        process.onResponse(null, Response.error(404, ResponseBody.create(null, "")));
        toast("网络错误，请稍后重试");
        assertNull(HUD.INSTANCE.getHud());
        // A non-ok result without a message falls back to the generic failure toast, and none of
        // the answers so far has reached the listener.
        process.onResponse(null, Response.success(new HttpResponseModel<>("fail", null, null)));
        toast("请求失败");
        assertNull(got[0]);
        // Only an ok result hands its data to the listener.
        process.onResponse(null, Response.success(new HttpResponseModel<>("ok", null, "data")));
        assertEquals("data", got[0]);
    }

    @Test
    public void loggedInOnlyWithASavedNonEmptyTicket() {
        assertFalse(UserUtils.INSTANCE.isLogin());
        // A saved model with an empty ticket still counts as logged out.
        UserUtils.INSTANCE.saveLogin(new LoginModel("", "token", false));
        assertFalse(UserUtils.INSTANCE.isLogin());
        UserUtils.INSTANCE.saveLogin(new LoginModel("ticket", "token", false));
        assertTrue(UserUtils.INSTANCE.isLogin());
        MainActivity main = meTab(); // no user info saved yet: the Me tab opens without it
        assertEquals("个人认证", text(main, R.id.btn_personal));
        assertEquals("", text(main, R.id.txt_name));
        // After logout, isLogin is false again.
        UserUtils.INSTANCE.logout();
        assertFalse(UserUtils.INSTANCE.isLogin());
    }
}
