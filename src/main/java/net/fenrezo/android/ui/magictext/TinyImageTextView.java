/*
 * Text view that renders decorated HTML, routing img sources through an ImageGetterHelper bound to
 * this view so images load in the background and trigger a relayout. Empty input is ignored and
 * leaves the current text.
 */
package net.fenrezo.android.ui.magictext;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.textformat.TextDecorator;

public class TinyImageTextView extends AppCompatTextView {
    ImageGetterHelper imageHelper = new ImageGetterHelper(this);

    public TinyImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TinyImageTextView(Context context) {
        super(context);
    }

    public void setHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return;
        }
        String text = TextDecorator.decorateText(html);
        // This check is case-sensitive.
        if (text.contains("<img")) {
            setText(Html.fromHtml(text, imageHelper.getImageGetter(), null));
        } else {
            setText(Html.fromHtml(text));
        }
    }

}
