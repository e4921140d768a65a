/*
 * Stand-in for the RichText library (com.zzhoujay.richtext), which no registry serves.
 * Written from the app's calls only: RichText.fromHtml(html).into(textView) shows the HTML as
 * styled text through Html.fromHtml, with tappable links.
 */
package com.zzhoujay.richtext;

import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public final class RichText
{
    private final String html;

    private RichText(String html)
    {
        this.html = html;
    }

    /** Holds the HTML to show; null shows nothing. */
    public static RichText fromHtml(String html)
    {
        return new RichText(html);
    }

    /** Shows the HTML in the text view as styled text, with links that respond to taps. */
    @SuppressWarnings("deprecation")
    public void into(TextView textView)
    {
        if (html == null)
        {
            textView.setText("");
            return;
        }
        if (!(textView.getMovementMethod() instanceof LinkMovementMethod))
        {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            textView.setText(Html.fromHtml(html));
        }
    }
}
