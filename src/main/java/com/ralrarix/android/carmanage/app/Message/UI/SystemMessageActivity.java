/*
 * Renders the HTML in the content extra into a single text view with RichText, with link movement
 * enabled so links respond to taps. With no extras or empty content, the view keeps its layout
 * text.
 */
package com.ralrarix.android.carmanage.app.Message.UI;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.carmanage.R;
import com.zzhoujay.richtext.RichText;

/**
 * 系统消息: shows the "content" extra of a message or push as rich text.
 */
@ContentView(R.layout.activity_system_message)
public class SystemMessageActivity extends MilanixActivity
{

    @ViewInject(R.id.content)
    private TextView content;

    @Override
    protected void initView()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !StringUtils.isEmpty(bundle.getString("content")))
        {
            // Set before rendering so that clickable spans in the rendered text receive touch
            // events.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            RichText.fromHtml(bundle.getString("content")).into(content);
        }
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
