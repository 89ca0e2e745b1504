// Stand-in for PinnedSectionItemDecoration's PinnedHeaderItemDecoration (not served): pins the item of the header type
// that has scrolled past the top over the list, and draws an optional divider under each item.
package com.oubowu.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oubowu.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final int headerType;
    private final int dividerId;
    private final boolean dividerEnabled;
    private Drawable divider;
    private RecyclerView.ViewHolder pinned;
    private int pinnedPosition = RecyclerView.NO_POSITION;

    PinnedHeaderItemDecoration(Builder builder) {
        headerType = builder.headerType;
        dividerId = builder.dividerId;
        dividerEnabled = builder.dividerEnabled;
    }

    private Drawable divider(RecyclerView parent) {
        if (divider == null && dividerEnabled && dividerId != 0) {
            divider = ContextCompat.getDrawable(parent.getContext(), dividerId);
        }
        return divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable d = divider(parent);
        outRect.set(0, 0, 0, d == null ? 0 : d.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable d = divider(parent);
        if (d == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            d.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + d.getIntrinsicHeight());
            d.draw(c);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) return;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int headerPos = RecyclerView.NO_POSITION;
        for (int i = first; i >= 0; i--) {
            if (adapter.getItemViewType(i) == headerType) {
                headerPos = i;
                break;
            }
        }
        if (headerPos == RecyclerView.NO_POSITION) return;
        if (pinned == null || pinnedPosition != headerPos) {
            pinned = adapter.createViewHolder(parent, headerType);
            adapter.bindViewHolder(pinned, headerPos);
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            pinned.itemView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            pinned.itemView.layout(0, 0, width, pinned.itemView.getMeasuredHeight());
            pinnedPosition = headerPos;
        }
        // The next header pushes the pinned one up as it reaches it.
        int height = pinned.itemView.getHeight();
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos > headerPos && adapter.getItemViewType(pos) == headerType) {
                offset = Math.min(0, child.getTop() - parent.getPaddingTop() - height);
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), parent.getPaddingTop() + offset);
        pinned.itemView.draw(c);
        c.restore();
    }

    public static class Builder {
        final int headerType;
        int dividerId;
        boolean dividerEnabled;

        public Builder(int headerType) {
            this.headerType = headerType;
        }

        public Builder setDividerId(int dividerId) {
            this.dividerId = dividerId;
            return this;
        }

        public Builder enableDivider(boolean enable) {
            dividerEnabled = enable;
            return this;
        }

        /** Header clicks are not dispatched by this stand-in, so the flag and the listener are only accepted. */
        public Builder disableHeaderClick(boolean disableHeaderClick) {
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener listener) {
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }
}
