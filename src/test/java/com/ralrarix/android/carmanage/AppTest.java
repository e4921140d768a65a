package com.ralrarix.android.carmanage;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the app's tests: each test gets the backend stand-in afresh from its seed, on the port
 * that the build reserved and that UrlConfig.BASE_API points at (see the pom's surefire setup).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    protected static StubServer server;

    @Before
    public void startServer() throws Exception
    {
        if (server != null)
        {
            server.stop();
        }
        server = StubServer.start(Integer.getInteger("stub.port"));
    }

    /** Stores a seed account's session as the login screen does. */
    protected static JSONObject signIn(String account)
    {
        JSONObject user = server.loginAs(account);
        PreferencesUtil.getInstatnce(RuntimeEnvironment.getApplication()).saveUser(user.toJSONString());
        return user;
    }

    /** Starts a screen with the extras its callers pass, through onResume. */
    protected static <T extends Activity> T open(Class<T> cls, Bundle extras)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens the test opened, so that none hears a later test's observer messages. */
    @After
    public void closeScreens()
    {
        for (int i = opened.size() - 1; i >= 0; i--)
        {
            opened.get(i).close();
        }
        opened.clear();
    }

    /** Runs the main thread until the condition holds; requests answer on other threads. */
    protected static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
            {
                return;
            }
            if (System.currentTimeMillis() > end)
            {
                fail("condition not met in time");
            }
            try
            {
                Thread.sleep(10);
            } catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /** The rows of a list, laid out at full height so that every row is bound, in order. */
    protected static List<View> rows(android.support.v7.widget.RecyclerView list)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The first row of a list that shows the text, or null. */
    protected static View row(android.support.v7.widget.RecyclerView list, String text)
    {
        for (View row : rows(list))
        {
            if (visibleTexts(row).contains(text))
            {
                return row;
            }
        }
        return null;
    }

    /** The texts a user sees under a view, in layout order. */
    protected static List<String> visibleTexts(View view)
    {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
        {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
