/*
 * Binds one JSON object onto a row's views, driven by each view's tag of the form
 * "attr1@attr2,key1@key2". The first bind() parses every tagged view into a cacheModel keyed by
 * view id, and later calls reuse those parsed tags by id, so all rows must carry the same tags.
 * class2vaule pairs each attribute with its key, reads the value from the JSON object and
 * dispatches to the BaseShowValueImpl, which must be set before bind() runs.
 */
package com.ralrarix.android.carmanage.views.simpleRecyclerView;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DataBindHelper {
    /**
     * Position in this array is the switch case in class2vaule: "text" is 0 and "color" is 1.
     */
    private String[] textview={"text","color"};
    private String[] edittext={"text","color"};
    /**
     * For an ImageView, "url" is case 0 and "head" is case 1.
     */
    private String[] imageview={"url","head"};
    private BaseShowValueImpl showValueImpl;
    //缓存对应关系
    private Map<Integer,cacheModel> caches;

    //可以不初始化相同的实现方法，只写不同
    public void setShowValueImpl(BaseShowValueImpl showValueImpl){
        this.showValueImpl=showValueImpl;
    }


    /**
     * Returns a fresh helper on each call, with its own empty cache.
     */
    static public DataBindHelper getInstance() {
        return new DataBindHelper();
    }


    //视图和绑定数据生成视图
    public void bind(Map<Integer, View> mViews, JSONObject data) {
        // Only the first call parses tags; a view id missing from that first map is skipped on
        // every later call.
        if (caches==null){
            caches=new HashMap<>();
            for (Integer key : mViews.keySet()) {
                View view = mViews.get(key);
                String s= (String) view.getTag();
                if (!TextUtils.isEmpty(s)){
                    // Example: the tag "text@color,name@tint" gives attributes [text, color] and
                    // keys [name, tint]; a tag without a comma throws
                    // ArrayIndexOutOfBoundsException here.
                    String[] segments = s.split(",");
                    String[] shuxing=segments[0].split("@");//对于View的属性
                    String[] value=segments[1].split("@");//对应的属性值
                    //存储关系
                    cacheModel cacheModel=new cacheModel();
                    cacheModel.view=view;
                    cacheModel.segments=segments;
                    cacheModel.shuxing=shuxing;
                    cacheModel.value=value;

                    caches.put(key,cacheModel);
                    class2vaule(view,shuxing,value,data);
                }
            }
        }else{
            for (Integer key : mViews.keySet()) {
                View view = mViews.get(key);
                // The cached view is not used; the current row's view with the same id receives
                // the data.
                cacheModel cacheModel=caches.get(key);
                if (cacheModel!=null){
                    String[] shuxing=cacheModel.shuxing;
                    String[] value=cacheModel.value;
                    class2vaule(view,shuxing,value,data);
                }
            }
        }
    }

    /**
     * Attribute i is bound from key i, so value must have at least as many entries as shuxing.
     */
    private void class2vaule(View view,String[] shuxing,String[] value,JSONObject data){
        if (view instanceof TextView || view instanceof EditText) {
            for (int i = 0; i < shuxing.length; i++) {
                String s = shuxing[i];
                // A dotted key like "brand.model" splits into [brand, model], each read as its own
                // top-level field and sent to the array overload; showValue still reads the whole
                // dotted string as one key.
                String[] tempValue=value[i].split("\\.");
                String[] tempValue2=new String[tempValue.length];
                if (tempValue.length>1){
                    for (int i1 = 0; i1 < tempValue.length; i1++) {
                        tempValue2[i1]=data.getString(tempValue[i1]);
                    }
                }
                String showValue = data.getString(value[i]);
                int temp = 999;
                // An unknown attribute keeps 999 and matches no case, so it binds nothing.
                for (int j = 0; j < textview.length; j++) {
                    if (textview[j].equals(s)) {
                        temp = j;
                        break;
                    }
                }
                switch (temp) {
                    case 0:
                        // EditText is a TextView too, so it is told apart first.
                        if (!(view instanceof EditText)) {
                            if (tempValue.length>1){
                                showValueImpl.textviewOpr_text((TextView) view, tempValue2, data);
                            }else {
                                showValueImpl.textviewOpr_text((TextView) view, showValue, data);
                            }
                        } else {
                            if (tempValue.length>1){
                                showValueImpl.edittextOpr_text((EditText) view, tempValue2, data);
                            }else {
                                showValueImpl.edittextOpr_text((EditText) view, showValue, data);
                            }
                        }
                        break;
                    case 1:
                        // Color binding is shared by TextView and EditText, and both are cast as
                        // TextView.
                        showValueImpl.textviewOpr_color((TextView) view, showValue, data);
                        break;
                }
            }
        } else if (view instanceof ImageView) {
            for (int i = 0; i < shuxing.length; i++) {
                String s = shuxing[i];
                String showValue = data.getString(value[i]);
                int temp = 999;
                // Unknown attributes here keep 999 and bind nothing.
                for (int j = 0; j < imageview.length; j++) {
                    if (imageview[j].equals(s)) {
                        temp = j;
                        break;
                    }
                }
                switch (temp) {
                    case 0:
                        if (isFullUrl(showValue)){
                            showValueImpl.imageviewOpr_url2((ImageView) view, showValue, data);
                        }else {
                            showValueImpl.imageviewOpr_url((ImageView) view, showValue, data);
                        }
                        break;
                    case 1:
                        if (isFullUrl(showValue)){
                            showValueImpl.imageviewOpr_head2((ImageView) view, showValue, data);
                        }else {
                            showValueImpl.imageviewOpr_head((ImageView) view, showValue, data);
                        }
                        break;
                }
            }
        }
    }

    private boolean isFullUrl(String showValue) {
        if (!TextUtils.isEmpty(showValue)&& showValue.contains("http")){
            return true;
        }
        return false;
    }


}
