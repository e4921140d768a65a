/*
 * Declares the display callbacks that DataBindHelper invokes for each tagged attribute, grouped by
 * view type: text and color for TextView, text for EditText, and url or head loading for
 * ImageView, each with a variant for full URLs. Every method also receives the row's whole JSON
 * object, so an implementation can use other fields.
 */
package com.ralrarix.android.carmanage.views.simpleRecyclerView;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

public interface ShowValueInterface {
    public void getJsonObject(com.alibaba.fastjson.JSONObject jsonObject);
    public void textviewOpr_text(android.widget.TextView view,String value,com.alibaba.fastjson.JSONObject jsonObject);
    /**
     * Called instead of the String overload when the key contains dots, with one value per part.
     */
    public void textviewOpr_text(android.widget.TextView view, String[] value, com.alibaba.fastjson.JSONObject jsonObject);
    public void textviewOpr_color(android.widget.TextView view,String value,com.alibaba.fastjson.JSONObject jsonObject);
    void edittextOpr_text(android.widget.EditText view, String value, com.alibaba.fastjson.JSONObject jsonObject);
    void edittextOpr_text(android.widget.EditText view, String[] value, com.alibaba.fastjson.JSONObject jsonObject);

    public void imageviewOpr_url(android.widget.ImageView view,String value,com.alibaba.fastjson.JSONObject jsonObject);
    public void imageviewOpr_url2(android.widget.ImageView view,String value,com.alibaba.fastjson.JSONObject jsonObject);
    void customviewOpr_url(View view, String value, JSONObject jsonObject);
    void customviewgroupOpr_url(View view, String s, JSONObject jsonObject);

    void imageviewOpr_head(android.widget.ImageView view, String value, com.alibaba.fastjson.JSONObject jsonObject);
    void imageviewOpr_head2(android.widget.ImageView view, String value, com.alibaba.fastjson.JSONObject jsonObject);
}
