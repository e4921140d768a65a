/*
 * Builds a yes/no dialog from a layout that holds title, message, yes and no views under fixed
 * ids. Subclasses pass their own layout through the protected constructor. Callers then set the
 * title and message and attach one listener per button; each button's click is forwarded to its
 * listener, and a null listener makes the click do nothing.
 */
package com.ralrarix.android.carmanage.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.android.carmanage.R;

/**
 * A dialog with a title, a message and a yes and a no button.
 */
public class BaseTextDialog extends Dialog
{
    public interface onYesOnclickListener
    {
        void onYesOnclick();
    }

    public interface onNoOnclickListener
    {
        void onNoClick();
    }

    private final TextView title;

    private final TextView message;

    public BaseTextDialog(Context context, int theme)
    {
        this(context, theme, R.layout.dialog_base_text);
    }

    /**
     * Any layout passed here must contain dialog_title and dialog_message, because both final
     * fields are looked up right after setContentView.
     */
    protected BaseTextDialog(Context context, int theme, int layout)
    {
        super(context, theme);
        setContentView(layout);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_message);
    }

    @Override
    public void setTitle(CharSequence text)
    {
        title.setText(text);
    }

    public void setMessage(String text)
    {
        message.setText(text);
    }

    /**
     * A null label keeps the layout's text. The click does not dismiss the dialog here, so the
     * listener has to do that itself.
     */
    public void setYesOnclickListener(String label, final onYesOnclickListener listener)
    {
        TextView yes = (TextView) findViewById(R.id.dialog_yes);
        if (label != null)
        {
            yes.setText(label);
        }
        yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onYesOnclick();
                }
            }
        });
    }

    public void setNoOnclickListener(String label, final onNoOnclickListener listener)
    {
        TextView no = (TextView) findViewById(R.id.dialog_no);
        if (label != null)
        {
            no.setText(label);
        }
        no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onNoClick();
                }
            }
        });
    }
}
