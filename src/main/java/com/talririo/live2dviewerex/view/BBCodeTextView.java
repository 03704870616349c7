/*
 * A text view that renders an HTML string as styled text and makes its links tappable.
 */
package com.talririo.live2dviewerex.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the HTML that BBCodeParser makes, with working links.
 */
public class BBCodeTextView extends AppCompatTextView {
    public BBCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod the link spans still render but ignore taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
