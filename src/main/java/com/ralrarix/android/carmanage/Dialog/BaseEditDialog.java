package com.ralrarix.android.carmanage.Dialog;

import android.content.Context;
import android.widget.EditText;

import com.ralrarix.android.carmanage.R;

/**
 * The text dialog with an input under its message; the message is the prompt and the input
 * starts empty.
 */
public class BaseEditDialog extends BaseTextDialog
{
    public BaseEditDialog(Context context, int theme)
    {
        super(context, theme, R.layout.dialog_base_edit);
    }

    /** The text the user typed. */
    public String getMessage()
    {
        return ((EditText) findViewById(R.id.dialog_input)).getText().toString();
    }
}
