/*
 * Supplies the default display actions that DataBindHelper calls for each tagged view: text
 * setters for TextView and EditText, a color setter, and image loading through ImageUtil that
 * either prefixes UrlConfig.BASE_IMAGE_URL or uses the value as is. The array overloads and the
 * custom-view hooks are empty, so a subclass overrides only what it needs to change.
 */
package com.ralrarix.android.carmanage.views.simpleRecyclerView;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

public class BaseShowValueImpl implements ShowValueInterface{
    protected Context mContext;
    public BaseShowValueImpl(Context context){
        mContext=context;
    }

    /**
     * DataBindHelper does not call this; it is an empty hook for subclasses.
     */
    @Override
    public void getJsonObject(com.alibaba.fastjson.JSONObject jsonObject) {

    }

    @Override
    public void textviewOpr_text(android.widget.TextView view, String value, com.alibaba.fastjson.JSONObject jsonObject) {
        view.setText(value);
    }

    /**
     * Receives the per-part values of a dotted key such as "a.b"; it is left empty, so such a
     * TextView is not updated here.
     */
    @Override
    public void textviewOpr_text(android.widget.TextView view, String[] value, com.alibaba.fastjson.JSONObject jsonObject) {

    }

    @Override
    public void textviewOpr_color(android.widget.TextView view, String value, com.alibaba.fastjson.JSONObject jsonObject) {
        // Parses a decimal int color: "-16777216" is 0xFF000000, opaque black. Null or non-numeric
        // text throws NumberFormatException.
        view.setTextColor(Integer.parseInt(value));
    }

    @Override
    public void edittextOpr_text(android.widget.EditText view, String value, com.alibaba.fastjson.JSONObject jsonObject) {
        view.setText(value);
    }

    @Override
    public void edittextOpr_text(android.widget.EditText view, String[] value, com.alibaba.fastjson.JSONObject jsonObject) {

    }

    @Override
    public void imageviewOpr_url(android.widget.ImageView view, String value, com.alibaba.fastjson.JSONObject jsonObject) {
        // Relative paths get UrlConfig.BASE_IMAGE_URL prepended. DataBindHelper sends values
        // containing "http" to imageviewOpr_url2 instead. A missing value shows the placeholder.
        ImageUtil.ShowIamge(view, value == null ? null : UrlConfig.BASE_IMAGE_URL+value);
    }
    @Override
    public void imageviewOpr_url2(android.widget.ImageView view, String value, com.alibaba.fastjson.JSONObject jsonObject) {
        // Full URLs are passed on unchanged.
        ImageUtil.ShowIamge(view, value);
    }

    @Override
    public void customviewOpr_url(View view, String value, JSONObject jsonObject) {

    }

    @Override
    public void customviewgroupOpr_url(View view, String value, JSONObject jsonObject) {

    }

    @Override
    public void imageviewOpr_head(android.widget.ImageView view, String value, com.alibaba.fastjson.JSONObject jsonObject) {
        // Same prefixing as imageviewOpr_url, but loads through ShowHeader.
        ImageUtil.ShowHeader(view, value == null ? null : UrlConfig.BASE_IMAGE_URL+value);
    }
    @Override
    public void imageviewOpr_head2(android.widget.ImageView view, String value, com.alibaba.fastjson.JSONObject jsonObject) {
        ImageUtil.ShowHeader(view, value);
    }

}
