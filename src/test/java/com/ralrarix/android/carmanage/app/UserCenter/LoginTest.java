/*
 * Covers the splash screen's countdown and routing, the login form's checks, and logout. The tests
 * move the main looper's clock to drive the countdown and read the intents each activity recorded
 * instead of starting screens. assertOpened takes the next recorded intent and checks its target
 * class and activityTitle extra. Login results are read from the user PreferencesUtil stores, and
 * push state from JPushInterface.
 */
package com.ralrarix.android.carmanage.app.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.Main.UI.MainActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.FlashActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.ForgetPasswordActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The splash, logging in and out. */
public class LoginTest extends AppTest
{
    @Test
    public void splashRoutesByStoredUser()
    {
        FlashActivity flash = open(FlashActivity.class, null);
        // After one second the label shows two seconds left, so the countdown starts at three, and
        // nothing has opened yet.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2秒后进入", ((TextView) flash.findViewById(R.id.time)).getText().toString());
        assertNull(shadowOf(flash).getNextStartedActivity());
        // Two more seconds, three in all; with no stored user the splash routes to login.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertOpened(flash, LoginActivity.class, "登录");

        // With a stored user, "enter" opens the main screen at once and the countdown opens nothing more.
        signIn("driver");
        flash = open(FlashActivity.class, null);
        flash.findViewById(R.id.enter).performClick();
        assertOpened(flash, MainActivity.class, "首页");
        // Idles past the countdown; null shows the countdown starts nothing after enter has
        // already routed.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(flash).getNextStartedActivity());

        // Back during the countdown leaves the app: nothing opens afterwards.
        ActivityController<FlashActivity> left = Robolectric.buildActivity(FlashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void loginAndLogout()
    {
        LoginActivity login = open(LoginActivity.class, title("登录"));
        // The account is checked before the password, so an empty form reports the account first.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.account, "driver");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.password, "654321");
        login.findViewById(R.id.login).performClick();
        // A wrong password shows an error and stores no user.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user());

        type(login, R.id.password, "123456");
        login.findViewById(R.id.login).performClick();
        // A successful login finishes the login screen and stores the user returned for driver,
        // with roleType 2.
        waitFor(login::isFinishing);
        assertOpened(login, MainActivity.class, "首页");
        assertEquals("李司机", user().getString("realName"));
        assertEquals(2, user().getIntValue("roleType"));

        login = open(LoginActivity.class, title("登录"));
        login.findViewById(R.id.forget_password).performClick();
        assertOpened(login, ForgetPasswordActivity.class, "忘记密码");

        final MainActivity main = open(MainActivity.class, title("首页"));
        main.findViewById(R.id.logout).performClick();
        waitFor(main::isFinishing);
        assertNull(user());
        assertOpened(main, LoginActivity.class, "登录");
        // Logout clears the stored user and stops push.
        assertTrue(JPushInterface.isPushStopped(main));

        // Logging in again in the same process resumes push.
        signIn("driver");
        open(MainActivity.class, title("首页"));
        // isPushStopped reads preferences through the application context, so the finished main
        // still reflects the current push state.
        assertFalse(JPushInterface.isPushStopped(main));
    }

    private static com.alibaba.fastjson.JSONObject user()
    {
        // Null when no user is stored, as after a failed login or a logout.
        return PreferencesUtil.getInstatnce(RuntimeEnvironment.getApplication()).getUser();
    }

    private static void assertOpened(Activity from, Class<?> screen, String title)
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Takes the next recorded intent, so each call consumes one started screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("activityTitle"));
    }
}
