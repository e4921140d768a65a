/*
 * Checks SimpleRecyclerView's tag-driven binding using an AttributeSet built in code that names
 * item_message as the row layout. setUp builds the list inside an AboutMeActivity and calls show.
 * row creates and binds a holder by hand, setting the title and content tags before binding
 * because the binding reads them. One test feeds a JSON array, the other the message-list URL.
 */
package com.ralrarix.android.carmanage.views;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.ralrarix.android.carmanage.AppTest;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.UserCenter.UI.AboutMeActivity;
import com.ralrarix.android.carmanage.utils.UrlConfig;
import com.ralrarix.android.carmanage.views.simpleRecyclerView.SimpleRecyclerView;
import com.ralrarix.android.carmanage.views.simpleRecyclerView.SimpleViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A SimpleRecyclerView declared in a layout (item layout attribute, no span) binds each row of a
 * JSON array to the item views by their tags "attr@attr,key@key".
 */
public class SimpleRecyclerViewTest extends AppTest
{
    private AboutMeActivity activity;

    private SimpleRecyclerView list;

    @Before
    public void setUp()
    {
        signIn("driver");
        activity = open(AboutMeActivity.class, null);
        // Only the layoutItem attribute is given, so no span is set.
        list = new SimpleRecyclerView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layoutItem, "@layout/item_message").build());
        // Called before any data source is set.
        list.show();
    }

    /** Row {@code position} as the list makes it, its views tagged as an item layout would. */
    private SimpleViewHolder row(int position, String titleTag, String contentTag)
    {
        RecyclerView.Adapter adapter = list.getRecyclerView().getAdapter();
        // Created and bound directly rather than laid out, so any position can be bound without
        // scrolling.
        SimpleViewHolder holder = (SimpleViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        holder.mViews.get(R.id.title).setTag(titleTag);
        holder.mViews.get(R.id.content).setTag(contentTag);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String text(SimpleViewHolder holder, int id)
    {
        return ((TextView) holder.mViews.get(id)).getText().toString();
    }

    @Test
    public void bindsTextAndColourByTag()
    {
        list.setDataSource(JSON.parseArray("[{\"name\":\"京A10001\",\"tone\":\"-65536\",\"note\":\"待审核\"},"
                + "{\"name\":\"京A10002\",\"tone\":\"-16776961\",\"note\":\"已绑定\"}]"));

        assertEquals(2, list.getRecyclerView().getAdapter().getItemCount());
        // "text@color,name@tone" takes the text from name and the colour from tone; "text,note"
        // takes the content from note.
        SimpleViewHolder second = row(1, "text@color,name@tone", "text,note");
        assertEquals("京A10002", text(second, R.id.title));
        // tone -16776961 as an int is 0xFF0000FF, opaque blue.
        assertEquals(0xFF0000FF, ((TextView) second.mViews.get(R.id.title)).getCurrentTextColor());
        assertEquals("已绑定", text(second, R.id.content));
    }

    @Test
    public void loadsRowsFromUrl()
    {
        // Empty parameters; the test server is expected to return three messages.
        list.setNetDataSource(activity, UrlConfig.MESSAGE_LIST, new EGRequestParams());
        waitFor(() -> list.getRecyclerView().getAdapter().getItemCount() > 0);

        assertEquals(3, list.getRecyclerView().getAdapter().getItemCount());
        // These tags bind the row's title and content keys.
        SimpleViewHolder first = row(0, "text,title", "text,content");
        assertEquals("维修审核结果", text(first, R.id.title));
        assertEquals("京A10001的维修申请已通过审核", text(first, R.id.content));
    }
}
