/*
 * Extends the platform horizontal scroll view to forward each scroll position change to one
 * optional listener, after the superclass has handled it.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class XLHorizontalScrollView extends HorizontalScrollView {
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener receives the new and old scroll offsets; with no listener set, only the
        // superclass handles the change.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private OnScrollListener scrollListener;

    public XLHorizontalScrollView(Context context) {
        super(context);
    }

    public XLHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
