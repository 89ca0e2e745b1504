/*
 * Draws a solid horizontal divider beneath RecyclerView items. getItemOffsets reserves
 * dividerHeight pixels under each eligible item, and onDrawOver paints a rectangle into that gap,
 * so both must apply the same skip rules or a gap would stay blank or a bar would cover the next
 * item. An item can be skipped when it is tagged as a header or when it sits at the last adapter
 * position. Instances are made only through Builder, which fixes the height, side insets, colour
 * and skip flags at build time.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AppResources;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final int dividerHeight;
    private final int leftPadding;
    private final int rightPadding;
    private final Paint paint;
    private final boolean skipHeaders;
    private final boolean skipLast;

    // 头部 View 通过 tag 标记
    private boolean isHeader(View view) {
        // Only a tag holding Boolean true marks a header; a view with no tag counts as a normal
        // item.
        Object object = view.getTag(AppResources.IdRes.xlRecyclerview_header_mark);
        return object != null && (boolean) object;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        if (skipHeaders && isHeader(view)) {
            return;
        }
        // The position is compared against the state's item count, not the number of attached
        // children, so the divider is dropped only for the real last item and not for whichever
        // row is last on screen.
        int lastIndex = state.getItemCount() - 1;

        if (skipLast && pos == lastIndex) {
            return;
        }
        // Only the bottom edge is widened, so each divider sits below its own item.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            if (skipHeaders && isHeader(child)) {
                continue;
            }

            // This compares the same layout position used in getItemOffsets.
            if (skipLast && parent.getChildLayoutPosition(child) == state.getItemCount() - 1) {
                continue;
            }

            // The bar runs from the child's bottom edge down by dividerHeight and is inset by
            // leftPadding and rightPadding from the child's sides. For example, a child spanning x
            // 0 to 1080 with insets of 16 gets a bar from 16 to 1064.
            int top = child.getBottom();
            int bottom = top + dividerHeight;
            int left = child.getLeft() + leftPadding;
            int right = child.getRight() - rightPadding;
            c.save();
            c.drawRect(left, top, right, bottom, paint);
            c.restore();
        }
    }

    private ListDividerDecoration(int height, int left, int right, int color, boolean skipHeaders, boolean skipLast) {
        dividerHeight = height;
        leftPadding = left;
        this.rightPadding = right;
        paint = new Paint();
        paint.setColor(color);
        this.skipHeaders = skipHeaders;
        this.skipLast = skipLast;
    }

    public static class Builder {

        private final Resources resources;
        private int height;
        private int left;
        private int right;
        private boolean skipLast;
        private int color;
        private boolean skipHeaders;

        public Builder(Context context) {
            resources = context.getResources();
            // Defaults are a 1 px black divider with no side insets and both skip flags off.
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, context.getResources().getDisplayMetrics());
            left = 0;
            right = 0;
            color = Color.BLACK;
        }

        public Builder setHeight(float px) {
            // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the cast only
            // truncates: 2.9 gives 2. Values are raw pixels, not dp.
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, resources.getDisplayMetrics());
            return this;
        }

        public Builder setLeft(float px) {
            left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, resources.getDisplayMetrics());
            return this;
        }

        public Builder setHorizontalPadding(float px) {
            setLeft(px);
            setRight(px);
            return this;
        }

        public Builder setRight(float px) {
            right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, resources.getDisplayMetrics());
            return this;
        }

        public Builder setSkipHeaders(boolean skipHeaders) {
            this.skipHeaders = skipHeaders;
            return this;
        }

        public Builder setColorRes(@ColorRes int colorRes) {
            return setColor(resources.getColor(colorRes));
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Builder setSkipLast(boolean skipLast) {
            this.skipLast = skipLast;
            return this;
        }

        public ListDividerDecoration build() {
            return new ListDividerDecoration(height, left, right, color, skipHeaders, skipLast);
        }
    }


}
