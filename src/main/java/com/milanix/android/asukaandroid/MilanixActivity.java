package com.milanix.android.asukaandroid;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;

/**
 * Base of every screen. onCreate lays out a toolbar (the action bar, so options menus show in it;
 * title from the extra "activityTitle"; the up arrow finishes) above the @ContentView layout,
 * injects @ViewInject fields, binds @Event methods, then calls initView() and initEvent() and
 * joins the observer bus until onDestroy.
 */
public abstract class MilanixActivity extends FragmentActivity
{
    public static final String EXTRA_TITLE = "activityTitle";

    /**
     * The request code of startActivityForResult(Class, String, Bundle); 12 is the photo picker's.
     */
    public static final int REQUEST_CODE = 100;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(new ContextThemeWrapper(this, android.R.style.ThemeOverlay_Material_Dark_ActionBar));
        TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        toolbar.setBackgroundColor(a.getColor(0, 0xFF1E88E5));
        a.recycle();
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        int layout = ViewInjector.layoutOf(this);
        if (layout != 0)
        {
            LayoutInflater.from(this).inflate(layout, content, true);
        }
        setContentView(root);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Through the activity's title, which the action bar shows (without the extra: the label).
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null)
        {
            setTitle(title);
        }
        ViewInjector.inject(this, MilanixActivity.class, root);
        initView();
        ObserverBus.register(this);
        initEvent();
    }

    @Override
    protected void onDestroy()
    {
        ObserverBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void initView();

    protected abstract void initEvent();

    /**
     * A message of the bus; data holds the type under "type".
     */
    protected abstract void oberserMsg(String type, JSONObject object);

    /**
     * Puts type into data under "type" and delivers it to every live screen and fragment.
     */
    public void sendObseverMsg(String type, JSONObject data)
    {
        ObserverBus.send(type, data);
    }

    public Toolbar getToolBar()
    {
        return toolbar;
    }

    public void showWarning(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSuccess(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls, String title)
    {
        startActivity(cls, title, null);
    }

    public void startActivity(Class<?> cls, String title, Bundle extras)
    {
        startActivity(intentFor(this, cls, title, extras));
    }

    public void startActivityForResult(Class<?> cls, String title, Bundle extras)
    {
        startActivityForResult(intentFor(this, cls, title, extras), REQUEST_CODE);
    }

    static Intent intentFor(Context context, Class<?> cls, String title, Bundle extras)
    {
        Intent intent = new Intent(context, cls);
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }
}
