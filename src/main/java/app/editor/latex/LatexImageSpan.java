/*
 * Image span for a rendered LaTeX formula that keeps the formula source, so the span can be
 * written back out as an HTML img tag.
 */
package app.editor.latex;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

public class LatexImageSpan extends ImageSpan {
    private final String latex;
    private boolean attached = false;

    public LatexImageSpan(Context context, Bitmap bitmap, String latex) {
        super(context, bitmap);
        this.latex = latex;
        attached = true;
    }

    public String toHtml() {
        // Builds an img tag with the span's source and the formula in an XLLatex attribute; the
        // values are inserted as given.
        return String.format("<img src=\"%s\" XLLatex=\"%s\"/>", getSource(), latex);
    }
}
