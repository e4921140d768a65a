/*
 * Changes the signed-in user's password. onModify is bound to the commit button. It reads the
 * three fields and stops with a warning at the first empty one, or when the new and repeated
 * passwords differ. Otherwise it posts the old and new password to the server, and on success
 * confirms and closes the screen.
 */
package com.ralrarix.android.carmanage.app.UserCenter.UI;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.Views.ClearEditText;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.UrlConfig;

/**
 * 修改密码
 */
@ContentView(R.layout.activity_modify_password)
public class ModifyPasswordActivity extends MilanixActivity
{

    @ViewInject(R.id.old_password)
    private ClearEditText old_password;
    @ViewInject(R.id.new_password)
    private ClearEditText new_password;
    @ViewInject(R.id.repeat_new_password)
    private ClearEditText repeat_new_password;

    @Override
    protected void initView()
    {

    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    @Event(R.id.tv_commit)
    private void onModify(View view)
    {
        // Each value is trimmed before its check, so input made only of spaces counts as empty.
        // Leading and trailing spaces are never sent.
        final String strOldPassword = old_password.getText().toString().trim();
        if (StringUtils.isEmpty(strOldPassword))
        {
            showWarning("请输入旧密码");
            return;
        }
        String strNewPassword = new_password.getText().toString().trim();
        if (StringUtils.isEmpty(strNewPassword))
        {
            showWarning("请输入新密码");
            return;
        }
        String strRepeatPassword = repeat_new_password.getText().toString().trim();
        if (StringUtils.isEmpty(strRepeatPassword))
        {
            showWarning("请输入确认新密码");
            return;
        }
        // The comparison is exact and case-sensitive. For example, "abc" against "ABC" is rejected
        // here, before any request is made.
        if (!strNewPassword.equals(strRepeatPassword))
        {
            showWarning("新密码与确认新密码不一致，请重新输入");
            return;
        }

        // Only the old and new passwords go to the server; the repeated value serves only the
        // local match check.
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("pwd", strOldPassword);
        para.addBodyParameter("newPwd", strNewPassword);

        HttpHelper.post(this, UrlConfig.MODIFY_PASSWORD, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String response)
            {
                showSuccess("修改成功");
                // The screen closes only in the success callback. After a failed request the user
                // stays here with the fields still filled in.
                ModifyPasswordActivity.this.finish();
            }

            @Override
            public void complete(String response)
            {

            }
        });
    }
}
