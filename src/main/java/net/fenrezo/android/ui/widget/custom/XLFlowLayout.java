/*
 * Lays children out left to right and wraps them onto a new row when the next one would exceed the
 * available width. onMeasure measures every visible child and computes its box, including margins
 * and the configured spacing. It stores each box in positions keyed by the child, then sizes the
 * layout from the widest row and the summed row heights. onLayout only places each visible child
 * at its stored box, so it depends on onMeasure having run for the current children.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.api.AppResources;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class XLFlowLayout extends ViewGroup {

    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * Child boxes computed during measurement; cleared at the start of each onMeasure and read
     * back in onLayout.
     */
    private final Map<Object, ChildPosition> positions;

    public XLFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styled = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.XLFlowLayout);
        positions = new HashMap<>();
        if (styled != null) {
            horizontalSpacing = styled.getDimensionPixelSize(AppResources.StyleableRes.XLFlowLayout_childHorizontalSpace, 0);
            verticalSpacing = styled.getDimensionPixelSize(AppResources.StyleableRes.XLFlowLayout_childVerticalSpace, 0);
            styled.recycle();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Supplying MarginLayoutParams lets XML margins reach onMeasure, which only applies
        // margins from that type.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // GONE children are skipped here as in onMeasure, where they get no stored position.
            if (child.getVisibility() != View.GONE) {
                ChildPosition childPosition = positions.get(child);
                child.layout(childPosition.left, childPosition.top, childPosition.right, childPosition.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (positions != null && !positions.isEmpty()) {
            this.positions.clear();
        }

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int itemsCount = getChildCount();
        int maxLineWidth = 0;
        int itemsWidthPerLine = 0;
        int itemsHeightPerLine = 0;

        int lineLeft = this.getPaddingLeft();
        int linesHeight = 0;

        for (int i = 0; i < itemsCount; i++) {
            View itemView = getChildAt(i);
            if (itemView.getVisibility() == View.GONE) {
                continue;
            }

            measureChild(itemView, widthMeasureSpec, heightMeasureSpec);
            LayoutParams params = itemView.getLayoutParams();

            // Each item's slot includes the spacing after it plus its margins; the spacing is
            // subtracted again for the child's right edge.
            int itemWidth = itemView.getMeasuredWidth() + horizontalSpacing;
            int itemHeight = itemView.getMeasuredHeight() + verticalSpacing;
            int leftMargin = 0, rightMargin = 0, topMargin = 0;
            if (params != null && params instanceof MarginLayoutParams) {
                MarginLayoutParams margin = (MarginLayoutParams) params;
                leftMargin = margin.leftMargin;
                rightMargin = margin.rightMargin;
                topMargin = margin.topMargin;
                itemWidth += margin.leftMargin + margin.rightMargin;
                itemHeight += margin.topMargin + margin.bottomMargin;
            }

            // Wraps when the row would exceed the width between the paddings. Example: with 300
            // available and slots of 120, items land at 0 and 120, and the third would need 360 so
            // it starts a new row. An item wider than the whole row also takes this branch; if it
            // is the first item, linesHeight grows by 0 and it stays on the top row.
            if (itemsWidthPerLine + itemWidth > maxWidth - getPaddingLeft() - getPaddingRight()) {
                // maxLineWidth tracks the widest finished line, or a single wrapped item if that is
                // wider.
                maxLineWidth = Math.max(maxLineWidth, itemsWidthPerLine);
                maxLineWidth = Math.max(itemWidth, maxLineWidth);
                itemsWidthPerLine = itemWidth;
                // newline
                linesHeight += itemsHeightPerLine;
                itemsHeightPerLine = itemHeight;
                // New rows start at the left padding. The top adds the rows above, the top margin
                // and the top padding, and the bottom uses the measured height without the
                // vertical spacing.
                ChildPosition childPosition = new ChildPosition(
                        lineLeft + leftMargin, linesHeight + topMargin + getPaddingTop(),
                        (lineLeft + itemWidth) - horizontalSpacing - rightMargin,
                        linesHeight + topMargin + itemView.getMeasuredHeight() + getPaddingTop());
                positions.put(itemView, childPosition);
            } else {
                positions.put(itemView, new ChildPosition(
                        (itemsWidthPerLine + lineLeft + leftMargin),
                        linesHeight + topMargin + getPaddingTop(),
                        itemsWidthPerLine + itemWidth - horizontalSpacing - rightMargin + lineLeft,
                        linesHeight + topMargin + itemView.getMeasuredHeight() + getPaddingTop()
                ));
                itemsWidthPerLine = itemsWidthPerLine + itemWidth;
                // Row height is the tallest slot so far, including vertical spacing and vertical
                // margins.
                itemsHeightPerLine = Math.max(itemsHeightPerLine, itemHeight);
            }
        }

        // Width covers the widest row plus horizontal padding; itemsWidthPerLine brings in the
        // last row, and the trailing spacing of a row's last item stays in the total.
        int width = Math.max(maxLineWidth, itemsWidthPerLine) + getPaddingLeft() + getPaddingRight();
        int exactHeight = maxHeight;
        int height = linesHeight + itemsHeightPerLine + (getPaddingTop() + getPaddingBottom());

        // EXACTLY modes use the given size; any other mode, including AT_MOST, uses the computed
        // content size.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? maxWidth : width,
                heightMode != MeasureSpec.EXACTLY ? height : exactHeight);
    }

    /**
     * Absolute box of one child within this layout, in pixels, as passed to View.layout.
     */
    public static class ChildPosition {
        public int left, top, right, bottom;

        ChildPosition(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
