package com.ralrarix.android.carmanage.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The stored login user (the login answer's user object, with its token).
 */
public class PreferencesUtil
{
    private static final String KEY_USER = "user";

    private final SharedPreferences preferences;

    private PreferencesUtil(Context context)
    {
        preferences = context.getApplicationContext().getSharedPreferences("carmanage", Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstatnce(Context context)
    {
        return new PreferencesUtil(context);
    }

    /** The stored user, or null when nobody is logged in. */
    public JSONObject getUser()
    {
        String user = preferences.getString(KEY_USER, null);
        return user == null ? null : JSON.parseObject(user);
    }

    public void saveUser(String user)
    {
        preferences.edit().putString(KEY_USER, user).apply();
    }

    public void clearLoginUser()
    {
        preferences.edit().remove(KEY_USER).apply();
    }
}
