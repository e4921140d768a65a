/*
 * Loads the "about" content from the server when the screen opens and shows it as HTML in the
 * single content view. initView calls getData, which posts the request. The success callback reads
 * the bigTxt field of the JSON response and renders it with RichText.
 */
package com.ralrarix.android.carmanage.app.UserCenter.UI;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.HttpHelper;
import com.ralrarix.android.carmanage.utils.UrlConfig;
import com.zzhoujay.richtext.RichText;

/**
 * 关于我们
 */

@ContentView(R.layout.activity_about_me)
public class AboutMeActivity extends MilanixActivity
{

    @ViewInject(R.id.content)
    private TextView content;

    @Override
    protected void initView()
    {
        getData();
    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    private void getData()
    {
        EGRequestParams para = new EGRequestParams();
        // The typeCode and itemValue pair picks which text entry the server returns. Here it is
        // the "about" entry with item value 1.
        para.addBodyParameter("typeCode", "about");
        para.addBodyParameter("itemValue", "1");
        HttpHelper.post(this, UrlConfig.ABOUT_ME, para, new HttpHelper.Ok()
        {
            @Override
            public void success(String response)
            {
                String bigText = JSON.parseObject(response).getString("bigTxt");
                // The movement method is set before rendering so that links in the HTML react to
                // taps instead of showing as plain styled text.
                content.setMovementMethod(LinkMovementMethod.getInstance());
                // If the response has no bigTxt field, getString yields null, and that null is
                // what gets passed to fromHtml.
                RichText.fromHtml(bigText).into(content);
            }

            @Override
            public void complete(String response)
            {

            }
        });
    }

}
