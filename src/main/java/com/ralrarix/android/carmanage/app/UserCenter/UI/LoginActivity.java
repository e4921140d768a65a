/*
 * Checks that the trimmed account and password are not empty, then posts them to the login URL. On
 * success it stores the returned user, registers the push alias and replaces itself with the main
 * screen. Failures are shown as warnings by HttpHelper.post, so the screen needs no error handling
 * of its own.
 */
package com.ralrarix.android.carmanage.app.UserCenter.UI;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.LogUtil;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.Views.ClearEditText;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.Main.UI.MainActivity;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 登录
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends MilanixActivity
{

    @ViewInject(R.id.account)
    private ClearEditText account;
    @ViewInject(R.id.password)
    private ClearEditText password;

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

    @Event(R.id.login)
    private void onLogin(View view)
    {
        // Trimming first means input of only spaces counts as empty and gets the same warning; the
        // account is checked before the password, so only one warning shows at a time.
        String strAccount = account.getText().toString().trim();
        if (StringUtils.isEmpty(strAccount))
        {
            showWarning("请输入账号");
            return;
        }
        String strPassword = password.getText().toString().trim();
        if (StringUtils.isEmpty(strPassword))
        {
            showWarning("请输入密码");
            return;
        }

        // The trimmed values are what the server receives as "account" and "pwd".
        EGRequestParams para = new EGRequestParams();
        para.addBodyParameter("account", strAccount);
        para.addBodyParameter("pwd", strPassword);
        HttpHelper.post(this, UrlConfig.LOGIN, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String response)
            {
                // The answer is the user object with its token; it is stored whole, so later
                // requests carry the token and the screens read the role from it.
                PreferencesUtil.getInstatnce(LoginActivity.this).saveUser(response);
                // Pushes are addressed by the user's id; logout resets the alias to "".
                String userId = JSON.parseObject(response).getString("id");
                JPushInterface.setAlias(LoginActivity.this, userId, new TagAliasCallback()
                {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags)
                    {
                        // The alias result is only logged; the screen change below does not wait
                        // for it.
                        LogUtil.e("setAlias " + code + " " + alias);
                    }
                });
                startActivity(MainActivity.class, "首页");
                // Finishing removes the login screen from the back stack, so Back from the main
                // screen does not return here.
                finish();
            }

            @Override
            public void complete(String response)
            {

            }
        });
    }

    @Event(R.id.forget_password)
    private void onForgetPassword(View view)
    {
        // The string is passed to MilanixActivity's startActivity together with the target class,
        // as with the main screen above.
        startActivity(ForgetPasswordActivity.class, "忘记密码");
    }
}
