/*
 * Shows a splash screen with a countdown, then opens the login screen when no user is stored, or
 * the main screen when one is, and closes itself. The countdown runs on the handler. initView
 * posts the first what=1 message one second after start. Each message lowers sec and either posts
 * the next tick or navigates. The enter button navigates the same way at once and clears any
 * pending tick.
 */
package com.ralrarix.android.carmanage.app.UserCenter.UI;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.ralrarix.android.carmanage.R;
import com.ralrarix.android.carmanage.app.Main.UI.MainActivity;
import com.ralrarix.android.carmanage.utils.PreferencesUtil;

@ContentView(R.layout.activity_flash)
public class FlashActivity extends MilanixActivity
{
    /**
     * Seconds left, counted down once per tick. Starting at 3, the label reads "2" after one
     * second and "1" after two, and navigation happens after three.
     */
    private int sec = 3;

    @ViewInject(R.id.time)
    private TextView time;

    @Override
    protected void initView()
    {
        // The splash is shown full-bleed, without the toolbar the base activity provides.
        getToolBar().setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void oberserMsg(String type, JSONObject object)
    {

    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    sec--;
                    // At zero no further message is posted, which ends the chain of
                    // self-rescheduling ticks.
                    if (sec == 0)
                    {
                        // The choice of screen rests only on whether a stored user object exists.
                        JSONObject jo = PreferencesUtil.getInstatnce(FlashActivity.this).getUser();
                        if (jo == null)
                        {
                            startActivity(LoginActivity.class, "登录");
                        } else
                        {
                            startActivity(MainActivity.class, "首页");
                        }
                        FlashActivity.this.finish();
                    } else
                    {
                        time.setText(sec + "秒后进入");
                        // Each tick schedules the next one, so exactly one tick is pending at a
                        // time.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Leaving the splash (back) drops the countdown, so it opens no screen afterwards.
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Event(R.id.enter)
    private void onEnter(View view)
    {
        JSONObject jo = PreferencesUtil.getInstatnce(FlashActivity.this).getUser();
        if (jo == null)
        {
            startActivity(LoginActivity.class, "登录");
        } else
        {
            startActivity(MainActivity.class, "首页");
        }
        // Without removing the pending tick, it would still fire after the manual jump and could
        // open a second screen.
        if (handler.hasMessages(1))
        {
            handler.removeMessages(1);
        }
        FlashActivity.this.finish();
    }
}
