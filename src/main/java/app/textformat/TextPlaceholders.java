/*
 * Puts HTML-converted text into a TextView, showing a row of dashes instead when the content is
 * null or empty; the one-argument form uses 20 dashes.
 */
package app.textformat;

import android.text.TextUtils;
import android.widget.TextView;

import net.fenrezo.android.common.tools.SpanUtils;

public class TextPlaceholders {
    public static void setTextOrDashes(TextView textView, String content) {
        setTextOrDashes(textView, content, 20);
    }

    /**
     * A count of zero or less leaves an empty string.
     */
    public static void setTextOrDashes(TextView textView, String content, int dashesCount) {
        if (TextUtils.isEmpty(content)) {
            StringBuilder dashes = new StringBuilder();
            for (int i = 0; i < dashesCount; i++) {
                dashes.append("-");
            }
            content = dashes.toString();
        }
        textView.setText(SpanUtils.toHtmlText(content));
    }
}
