package com.ralrarix.android.carmanage.utils;

import android.app.Activity;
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
        provinceKeyboard = new Keyboard(activity, R.xml.keyboard_plate, CarNumberUtil.PROVINCES + DELETE, 10, 0);
        letterKeyboard = new Keyboard(activity, R.xml.keyboard_plate,
                "1234567890ABCDEFGHJKLMNPQRSTUVWXYZ" + DELETE, 10, 0);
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
