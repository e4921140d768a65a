/*
 * Walks the user-menu screens against the test server's data after signing in, since these screens
 * read the stored user. Personal info loads the driver's fields, rejects a bad emergency contact
 * number and saves edits into the user's employee record. An avatar pick naming a missing file
 * leaves the head image as it was. The password change rejects a mismatched repeat and then lets
 * the new password log in, and about shows the server's text.
 */
package com.ralrarix.android.carmanage.app.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.Main.UI.MainActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.AboutMeActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.ModifyPasswordActivity;
import com.ralrarix.android.carmanage.app.UserCenter.UI.PersonalAuthActivity;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The user menu's screens: personal info, password change and about. */
public class UserInfoTest extends AppTest
{
    @Test
    public void personalInfoLoadsChecksAndSaves()
    {
        signIn("driver");
        PersonalAuthActivity info = open(PersonalAuthActivity.class, title("个人资料"));
        waitFor(() -> text(info, R.id.name).equals("李司机"));
        assertEquals(Arrays.asList("第一车队", "E002", "李家属", "13900000000", "DLE002"), Arrays.asList(
                text(info, R.id.department), text(info, R.id.department_num), text(info, R.id.contact_name),
                text(info, R.id.contact_num), text(info, R.id.driver_num)));
        // The driver section is shown when signed in as the driver.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_driver).getVisibility());

        // This number is rejected on submit, and the screen stays open.
        type(info, R.id.contact_num, "12345678901");
        info.findViewById(R.id.tv_commit).performClick();
        assertEquals("紧急联系人手机号码输入不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        type(info, R.id.department_num, "E102");
        type(info, R.id.contact_name, "李大哥");
        type(info, R.id.contact_num, "13712345678");
        // The same ID number InputRulesTest accepts.
        type(info, R.id.driver_num, "11010519491231002X");
        info.findViewById(R.id.tv_commit).performClick();
        waitFor(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject employee = server.row("users", "2").getJSONObject("employee");
        // Reads the saved employee record from the server; the two license picture fields are
        // checked too, so a save must keep them.
        assertEquals(Arrays.asList("E102", "李大哥", "13712345678", "11010519491231002X", "3", "3"), Arrays.asList(
                employee.getString("empCode"), employee.getString("contactsName"), employee.getString("contactsPhone"),
                employee.getString("driverLicenseCode"), employee.getString("driverLicenseFace"),
                employee.getString("driverLicenseBack")));
    }

    @Test
    public void anUnreadableAvatarPickChangesNothing()
    {
        signIn("driver");
        PersonalAuthActivity info = open(PersonalAuthActivity.class, null);
        waitFor(() -> text(info, R.id.name).equals("李司机"));
        ImageView head = info.findViewById(R.id.head);
        // The head's tag stands for the current avatar and is compared after the pick.
        Object avatar = head.getTag();
        info.findViewById(R.id.ll_head).performClick();
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        // The file is never created in the cache dir, so the returned Uri cannot be read.
        Uri gone = Uri.fromFile(new File(info.getCacheDir(), "removed.jpg"));
        // Feeds the missing-file Uri back as the picker's successful result.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(gone));
        waitFor(() -> !busy());
        assertFalse(info.isFinishing());
        assertEquals(avatar, head.getTag());
    }

    @Test
    public void passwordChange()
    {
        signIn("driver");
        ModifyPasswordActivity modify = open(ModifyPasswordActivity.class, title("密码修改"));
        type(modify, R.id.old_password, "123456");
        type(modify, R.id.new_password, "abc123");
        // The repeat differs by one character; the toast is checked right after the click, so this
        // check runs before any request.
        type(modify, R.id.repeat_new_password, "abc124");
        modify.findViewById(R.id.tv_commit).performClick();
        assertEquals("新密码与确认新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.repeat_new_password, "abc123");
        modify.findViewById(R.id.tv_commit).performClick();
        waitFor(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // Clears the stored login so the login screen starts without a user, and the server must
        // accept the new password.
        PreferencesUtil.getInstatnce(RuntimeEnvironment.getApplication()).clearLoginUser();
        LoginActivity login = open(LoginActivity.class, title("登录"));
        type(login, R.id.account, "driver");
        type(login, R.id.password, "abc123");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutShowsServerText()
    {
        signIn("overseer");
        AboutMeActivity about = open(AboutMeActivity.class, title("关于我们"));
        waitFor(() -> text(about, R.id.content).contains("一站式管理"));
        // Trimmed because the shown text may carry surrounding whitespace.
        assertEquals("车辆管理\n\n车辆绑定、加油、维修、事故、违章与用车计划的一站式管理。",
                text(about, R.id.content).trim());
    }
}
