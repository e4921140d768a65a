/*
 * Shows a JSON array as a list or grid whose rows are inflated from a layout named in XML and
 * filled by DataBindHelper from each view's tag. The XML attributes set the row layout and the
 * column count. show() installs the delegate that creates and binds rows, and setDataSource or
 * setNetDataSource supplies the array. A custom BaseShowValueImpl must be set before show(), since
 * init() reads it once, and an optional item listener runs after each row is bound.
 */
package com.ralrarix.android.carmanage.views.simpleRecyclerView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.FullyGridLayoutManager;
import com.ralrarix.android.carmanage.utils.HttpHelper;

import java.util.List;

public class SimpleRecyclerView extends RecyclerView {

    private DataBindHelper dataBind;
    private BaseShowValueImpl baseShowValueImpl;
    private LayoutInflater layoutInflater;
    /**
     * 视图内容
     */
    Context mcontext;
    /**
     * 视图ResId
     */
    int layoutItemId;
    /**
     * 分多少列
     */
    private int span;
    /**
     * 数据
     */
    private JSONArray list;

    /**
     * Takes effect only if called before show().
     */
    public void setBaseShowValue(BaseShowValueImpl baseShowImpl) {
        baseShowValueImpl = baseShowImpl;
    }

    public interface OnNetDataHandler {
        void onNetData(String data);
    }

    public interface OnItemSetLisenter {
        void onItemSet(SimpleViewHolder holder, int position);
    }

    OnItemSetLisenter onItemSetLisenter;
    OnNetDataHandler onNetDataHandler;

    public void setOnNetDataHandler(OnNetDataHandler onNetDataHandler) {
        this.onNetDataHandler = onNetDataHandler;
    }

    public void setOnItemSetLisenter(OnItemSetLisenter onItemSetLisenter) {
        this.onItemSetLisenter = onItemSetLisenter;
    }

    public SimpleRecyclerView(Context context) {
        super(context);
        mcontext = context;
    }

    /**
     * Reads the row layout and column count from the simpleRecyclerView styleable.
     */
    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.simpleRecyclerView);
        // The delegate inflates this id for every row, so layoutItem must be set; the default 0
        // names no layout.
        layoutItemId = a.getResourceId(R.styleable.simpleRecyclerView_layoutItem, 0);
        // Span 1 keeps the existing layout manager, and any other value installs a grid.
        span = a.getInt(R.styleable.simpleRecyclerView_columns, 1);
        a.recycle();
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mcontext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.simpleRecyclerView);
        layoutItemId = a.getResourceId(R.styleable.simpleRecyclerView_layoutItem, 0);
        span = a.getInt(R.styleable.simpleRecyclerView_columns, 1);
        a.recycle();
    }


    @Override
    public void setDataSource(List<?> datas) {
        // The list must be a fastjson JSONArray, or this cast throws ClassCastException;
        // onBindData reads rows from it by position.
        list = (JSONArray) datas;
        if (span == 1) {

        } else {
            // Each call installs a new grid manager with span columns.
            getRecyclerView().setLayoutManager(new FullyGridLayoutManager(mcontext, span));
        }
        super.setDataSource(datas);
    }

    public void show() {
        init();
    }

    /**
     * Holds only the most recently inflated row; each new holder overwrites it.
     */
    View layoutItemView;

    private void init() {
        // A new helper for each show() starts with an empty tag cache.
        dataBind = DataBindHelper.getInstance();
        if (baseShowValueImpl == null) {
            baseShowValueImpl = new BaseShowValueImpl(mcontext);
        }
        dataBind.setShowValueImpl(baseShowValueImpl);
        setDelegate(new UITableViewDelegate() {

            @Override
            public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
                layoutItemView = LayoutInflater.from(mcontext).inflate(layoutItemId, parent, false);
                return new SimpleViewHolder(layoutItemView);
            }

            @Override
            public void onBindData(BaseViewHolder baseViewHolder, int position) {
                // Row position maps straight to the array index.
                JSONObject jsonObject = list.getJSONObject(position);
                dataBind.bind(((SimpleViewHolder) baseViewHolder).mViews, jsonObject);
                // Runs after binding, so the listener can override values set from tags.
                if (onItemSetLisenter != null) {
                    onItemSetLisenter.onItemSet((SimpleViewHolder) baseViewHolder, position);
                }
            }
        });
    }

    public void setNetDataSource(Activity context, String url, EGRequestParams params) {


        // The Activity must be an MilanixActivity, or the cast throws.
        HttpHelper.post((MilanixActivity)context, url, params, new HttpHelper.Ok() {
            @Override
            public void success(String response) {
                // With a handler set, the response goes only to it and list stays as it was, so
                // the handler must set the data itself.
                if (onNetDataHandler==null){
                    // The response body must be a JSON array.
                    list=JSON.parseArray(response);
                    setDataSource(list);
                }else {
                    onNetDataHandler.onNetData(response);
                }
            }

            @Override
            public void complete(String response) {

            }
        });
    }
}
