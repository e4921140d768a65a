/*
 * Shows pictures full screen in a pager whose pages are image views built on demand from file ids.
 * initView reads the extras once into the images list. The adapter then reads that list for its
 * count and for each page's URL, formed by appending the id's string form to the image base URL.
 * Finally the pager jumps to the start page.
 */
package com.ralrarix.android.carmanage.Photo.UI;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.utils.ImageUtil;
import com.ralrarix.android.carmanage.utils.UrlConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-screen pictures, one a page. Extras: "image_type" "image_album" with "images" (file ids)
 * and the start page "position", or "image_photo" with one file id under "path".
 */
@ContentView(R.layout.activity_image_browser)
public class ImageBrowserActivity extends MilanixActivity
{
    @ViewInject(R.id.image_browser_pager)
    private ViewPager pager;

    /**
     * Starts empty, so with no extras, or with neither the photo type nor an images list, the
     * pager has no pages.
     */
    private List<?> images = new ArrayList<>();

    @Override
    protected void initView()
    {
        Bundle extras = getIntent().getExtras();
        int position = 0;
        if (extras != null)
        {
            // The photo type wins even when an images list is also present, and its start page
            // stays 0.
            if ("image_photo".equals(extras.getString("image_type")))
            {
                images = Collections.singletonList(extras.getString("path"));
            }
            else if (extras.getSerializable("images") != null)
            {
                // Any type other than image_photo lands here, so the presence of the list alone
                // decides; position reads as 0 when it is absent.
                images = (List<?>) extras.getSerializable("images");
                position = extras.getInt("position");
            }
        }
        pager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ImageView image = new ImageView(ImageBrowserActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageUtil.ShowIamge(image, UrlConfig.BASE_IMAGE_URL + String.valueOf(images.get(position)));
                // The pager holds the added view until destroyItem removes it; isViewFromObject
                // relies on the returned key being this same view.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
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
