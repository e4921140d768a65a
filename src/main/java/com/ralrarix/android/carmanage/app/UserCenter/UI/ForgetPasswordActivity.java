/*
 * Hosts the forgot-password layout. Every lifecycle hook is empty, so it only shows the inflated
 * views, with no requests or click handling wired here.
 */
package com.ralrarix.android.carmanage.app.UserCenter.UI;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.ralrarix.android.carmanage.R;

/**
 * 忘记密码
 */
@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends MilanixActivity
{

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
}
