package com.ralrarix.android.carmanage.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.milanix.android.asukaandroid.MilanixTakePhotoActivity;
import com.ralrarix.android.carmanage.R;

/**
 * The plate keyboard on the KeyboardView of the screen's layout: the province keyboard while the
 * field is empty, then the letters and digits (no I or O). The last key deletes.
 */
public class KeyboardUtil
{
    private static final char DELETE = '⌫';

    private final Activity activity;

    private final EditText editText;

    private final KeyboardView keyboardView;

    private final Keyboard provinceKeyboard;

    private final Keyboard letterKeyboard;

    public KeyboardUtil(Activity activity, EditText editText)
    {
        this.activity = activity;
        this.editText = editText;
        keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        provinceKeyboard = keyboard(activity, CarNumberUtil.PROVINCES + DELETE);
        letterKeyboard = keyboard(activity, "1234567890ABCDEFGHJKLMNPQRSTUVWXYZ" + DELETE);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener()
        {
            @Override
            public void onKey(int primaryCode, int[] keyCodes)
            {
                Editable text = KeyboardUtil.this.editText.getText();
                int start = Math.max(0, KeyboardUtil.this.editText.getSelectionStart());
                if (primaryCode == DELETE)
                {
                    if (start > 0)
                    {
                        text.delete(start - 1, start);
                    }
                }
                else
                {
                    text.insert(start, String.valueOf((char) primaryCode));
                }
                chooseKeyboard();
            }

            @Override
            public void onPress(int primaryCode)
            {
            }

            @Override
            public void onRelease(int primaryCode)
            {
            }

            @Override
            public void onText(CharSequence text)
            {
            }

            @Override
            public void swipeLeft()
            {
            }

            @Override
            public void swipeRight()
            {
            }

            @Override
            public void swipeDown()
            {
            }

            @Override
            public void swipeUp()
            {
            }
        });
    }

    /**
     * Ten keys a row. The constructor puts all keys in one row marked as top and bottom edge, which
     * stretches each key's hit area over every row; with the edges cleared a tap hits its own key.
     */
    private static Keyboard keyboard(Context context, CharSequence keys)
    {
        Keyboard keyboard = new Keyboard(context, R.xml.keyboard_plate, keys, 10, 0);
        for (Keyboard.Key key : keyboard.getKeys())
        {
            key.edgeFlags = 0;
        }
        return keyboard;
    }

    private void chooseKeyboard()
    {
        Keyboard keyboard = editText.length() == 0 ? provinceKeyboard : letterKeyboard;
        if (keyboardView.getKeyboard() != keyboard)
        {
            keyboardView.setKeyboard(keyboard);
        }
    }

    public void showKeyboard()
    {
        chooseKeyboard();
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard()
    {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShow()
    {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /** Keeps the system keyboard away from the plate field. */
    public void hideSoftInputMethod()
    {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editText.setShowSoftInputOnFocus(false);
        MilanixTakePhotoActivity.hideSoftInput(activity, editText);
    }
}
