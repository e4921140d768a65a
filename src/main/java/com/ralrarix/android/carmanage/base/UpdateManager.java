/*
 * Fetches the server's version record and compares its versionCode with the installed one. It then
 * either offers the download in a dialog or, if asked, reports that the app is current.
 * CheckVersion picks the HttpHelper call, and the success callback decides. currentVersionCode
 * supplies the local number, and offer builds the update dialog, whose button hands downloadUrl to
 * whatever app handles ACTION_VIEW.
 */
package com.ralrarix.android.carmanage.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.ralrarix.android.carmanage.utils.HttpHelper;

/**
 * Asks the server for the latest version record (versionCode, versionName, downloadUrl, content)
 * and offers the download when its versionCode is above the app's.
 */
public class UpdateManager
{
    private final Context context;

    public UpdateManager(Context context)
    {
        this.context = context;
    }

    /**
     * @param showLatest   tell the user when the app is already current
     * @param offerUpdate  ask the user to update when there is a newer version
     * @param showProgress show progress (and failures) while checking
     */
    public void CheckVersion(Context context, String url, final boolean showLatest, final boolean offerUpdate,
                             boolean showProgress)
    {
        // The dialogs use the constructor's context field, while the request uses the context
        // argument; the two may differ.
        HttpHelper.Ok ok = new HttpHelper.Ok()
        {
            @Override
            public void success(String data)
            {
                JSONObject version = JSON.parseObject(data);
                // Worked case: server versionCode 12 against installed 11 leads to offer, while 11
                // or 10 leads to the "latest" dialog when showLatest is set. A missing record
                // counts as not newer, and a newer one with offerUpdate false shows nothing at
                // all.
                if (version != null && version.getIntValue("versionCode") > currentVersionCode())
                {
                    if (offerUpdate)
                    {
                        offer(version);
                    }
                }
                else if (showLatest)
                {
                    new AlertDialog.Builder(UpdateManager.this.context).setTitle("版本更新")
                            .setMessage("当前已是最新版本").setPositiveButton("确定", null).show();
                }
            }

            @Override
            public void complete(String msg)
            {
            }
        };
        // Progress and warnings need a MilanixActivity, so any other context falls back to
        // postNoProcess even when showProgress is true; failures then pass silently.
        if (showProgress && context instanceof MilanixActivity)
        {
            HttpHelper.post((MilanixActivity) context, url, new EGRequestParams(), ok);
        }
        else
        {
            HttpHelper.postNoProcess(context, url, new EGRequestParams(), ok);
        }
    }

    private int currentVersionCode()
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // With the package not found the local code is 0, so any positive server versionCode
            // counts as newer.
            return 0;
        }
    }

    private void offer(final JSONObject version)
    {
        // A record without content falls back to a generic question as the dialog message.
        String content = version.getString("content");
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version.getString("versionName"))
                .setMessage(content == null ? "是否下载并安装新版本？" : content)
                .setPositiveButton("更新", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getString("downloadUrl")));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
