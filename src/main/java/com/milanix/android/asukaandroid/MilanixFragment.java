package com.milanix.android.asukaandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

/**
 * Base of the screens' fragments: inflates the @ContentView layout, injects @ViewInject fields and
 * binds @Event methods from its root, then calls initView(View) and initEvent(). It receives bus
 * messages while its view exists.
 */
public abstract class MilanixFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(ViewInjector.layoutOf(this), container, false);
        ViewInjector.inject(this, MilanixFragment.class, view);
        initView(view);
        ObserverBus.register(this);
        initEvent();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        ObserverBus.unregister(this);
        super.onDestroyView();
    }

    protected abstract void initView(View view);

    protected abstract void initEvent();

    protected abstract void oberserMsg(String type, JSONObject object);

    public void sendObseverMsg(String type, JSONObject data)
    {
        ObserverBus.send(type, data);
    }

    public void showSuccess(String msg)
    {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls, String title, Bundle extras)
    {
        startActivity(MilanixActivity.intentFor(getActivity(), cls, title, extras));
    }

    /**
     * Starts through the fragment, so the result comes back to its onActivityResult.
     */
    public void startActivityForResult(Class<?> cls, String title, Bundle extras)
    {
        startActivityForResult(MilanixActivity.intentFor(getActivity(), cls, title, extras),
                MilanixActivity.REQUEST_CODE);
    }
}
