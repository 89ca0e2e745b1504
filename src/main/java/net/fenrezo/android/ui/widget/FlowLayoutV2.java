/*
 * Places visible children in rows from the start edge, or right to left when rtl is set, and wraps
 * a child to a new row when it would pass the width left after padding. onMeasure decides the rows
 * and stores each row's child count, height and horizontal spacing in three parallel lists, plus
 * the vertical gap in rowGap. onLayout replays those lists without deciding breaks again, so it
 * relies on the preceding measure pass over the same children. Spacings are pixel values or the
 * negative justify and repeat-last constants, and Row records with each row's top and bottom are
 * kept only while setCollectRows(true) is in effect.
 */
package net.fenrezo.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.api.AppResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowLayoutV2 extends ViewGroup {

    /**
     * Values read from flGravity; they set where a child sits vertically within its row's height.
     */
    private static final int GRAVITY_START = 0;
    private static final int GRAVITY_CENTER = 1;
    private static final int GRAVITY_END = 2;

    /**
     * 使用该常量时，每行children之间的间距被平均分配，使该行撑满可用宽度。
     */
    public static final int SPACING_JUSTIFY = -65536;

    /**
     * 用于最后一行：使用该常量时，最后一行的间距与上一行相同。
     */
    public static final int SPACING_REPEAT_LAST = -65537;

    /**
     * Marks the last-row spacing as not set, in which case the last row uses childSpacing.
     */
    private static final int SPACING_UNSET = -65538;

    private static final boolean DEFAULT_FLOW = true;
    private static final int DEFAULT_CHILD_SPACING = 0;
    private static final int DEFAULT_LAST_ROW_SPACING = SPACING_UNSET;
    private static final float DEFAULT_ROW_SPACING = 0;
    private static final boolean DEFAULT_RTL = false;
    /**
     * maxRows only limits how many rows add to the measured height; onLayout still places every
     * row.
     */
    private static final int DEFAULT_MAX_ROWS = Integer.MAX_VALUE;

    private boolean flow = DEFAULT_FLOW;
    private int childSpacing = DEFAULT_CHILD_SPACING;
    private int childSpacingForLastRow = DEFAULT_LAST_ROW_SPACING;
    private float rowSpacing = DEFAULT_ROW_SPACING;
    /**
     * Vertical gap actually used between rows, computed in onMeasure from rowSpacing and read by
     * onLayout.
     */
    private float rowGap = DEFAULT_ROW_SPACING;
    private boolean rtl = DEFAULT_RTL;
    private int maxRows = DEFAULT_MAX_ROWS;
    private int gravity = GRAVITY_START;

    /**
     * Entry i of each of these three lists describes row i; onMeasure refills them and onLayout
     * reads them.
     */
    private final List<Float> rowSpacings = new ArrayList<>();
    private final List<Integer> rowHeights = new ArrayList<>();
    private final List<Integer> rowChildCounts = new ArrayList<>();
    /**
     * Created on the first addRow while collectRows is on, and cleared rather than replaced on
     * each pass.
     */
    private List<Row> rows;
    private boolean collectRows = false;

    public FlowLayoutV2(Context context) {
        this(context, null);
    }

    public FlowLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, AppResources.StyleableRes.FlowLayoutV2, 0, 0);
        try {
            flow = typedArray.getBoolean(AppResources.StyleableRes.FlowLayoutV2_flFlow, DEFAULT_FLOW);

            // An integer or enum value is read by getInt; a dimension value makes getInt throw
            // NumberFormatException, and its pixel size is read instead. The same fallback is used
            // for the last-row spacing and the row spacing.
            try {
                childSpacing = typedArray.getInt(AppResources.StyleableRes.FlowLayoutV2_flChildSpacing, DEFAULT_CHILD_SPACING);
            } catch (NumberFormatException nfe) {
                childSpacing = typedArray.getDimensionPixelSize(AppResources.StyleableRes.FlowLayoutV2_flChildSpacing, (int) dpToPx(DEFAULT_CHILD_SPACING));
            }

            try {
                childSpacingForLastRow = typedArray.getInt(AppResources.StyleableRes.FlowLayoutV2_flChildSpacingForLastRow,
                        DEFAULT_LAST_ROW_SPACING);
            } catch (NumberFormatException nfe) {
                childSpacingForLastRow = typedArray.getDimensionPixelSize(AppResources.StyleableRes.FlowLayoutV2_flChildSpacingForLastRow,
                        (int) dpToPx(DEFAULT_CHILD_SPACING));
            }

            try {
                rowSpacing = typedArray.getInt(AppResources.StyleableRes.FlowLayoutV2_flRowSpacing, (int) DEFAULT_ROW_SPACING);
            } catch (NumberFormatException nfe) {
                rowSpacing = typedArray.getDimension(AppResources.StyleableRes.FlowLayoutV2_flRowSpacing, dpToPx(DEFAULT_ROW_SPACING));
            }

            maxRows = typedArray.getInt(AppResources.StyleableRes.FlowLayoutV2_flMaxRows, DEFAULT_MAX_ROWS);
            rtl = typedArray.getBoolean(AppResources.StyleableRes.FlowLayoutV2_flRtl, DEFAULT_RTL);
            gravity = typedArray.getInt(AppResources.StyleableRes.FlowLayoutV2_flGravity, GRAVITY_START);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // MarginLayoutParams lets XML margins reach measure and layout; children whose params are
        // not MarginLayoutParams are treated as having zero margins.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public int getChildSpacing() {
        return childSpacing;
    }

    public int getChildSpacingForLastRow() {
        return childSpacingForLastRow;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public @NonNull
    List<Row> getRowList() {
        // The returned list is the live one, emptied and refilled on each measure and layout.
        return rows == null ? Collections.emptyList() : rows;
    }

    public float getRowSpacing() {
        return rowSpacing;
    }

    public static class Row {
        /**
         * index is the row's position among the measured rows; top and bottom are pixels from this
         * view's top edge, padding included.
         */
        public final int index;
        public final int top;
        public final int bottom;

        public Row(int index, int top, int bottom) {
            this.index = index;
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Start gravity offsets by the child's top margin, while center and end ignore margins and use
     * the row height, which includes the tallest child's margins. For a 40px row and a 20px child,
     * center gives top + 10 and end gives top + 20.
     */
    private int alignOffset(int top, int margin, int currentItemHeight, int childHeight) {
        switch (gravity) {
            case GRAVITY_CENTER:
                return top + (currentItemHeight - childHeight) / 2;
            case GRAVITY_END:
                return top + (currentItemHeight - childHeight);
            case GRAVITY_START:
            default:
                return top + margin;
        }
    }

    /**
     * Justify spreads the leftover width over the gaps between children: lineWidth 300, rowWidth
     * 240 and four children give 60 / 3 = 20. The division is on ints, so 61 leftover pixels also
     * give 20, and a row of one child gets 0.
     */
    private float computeSpacing(int childSpacing, int lineWidth, int rowWidth, int childCountPerRow) {
        return childSpacing != SPACING_JUSTIFY ? childSpacing
                : childCountPerRow > 1 ? (float) ((lineWidth - rowWidth) / (childCountPerRow - 1))
                : 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int rowTop = getPaddingTop();

        // horizontal position of the next child, measured from the start edge
        int x = this.rtl ? getWidth() - paddingRight : paddingLeft;

        // Rows are cleared first so addRow below rebuilds them for this pass.
        clearRows();
        int size = rowChildCounts.size();

        // currentChildIndex carries over from row to row, and GONE children are skipped without
        // counting toward the row, just as onMeasure skipped them. Each row therefore takes the
        // same children it was measured with.
        for (int row = 0, currentChildIndex = 0; row < size; row++) {
            int childCountPerRow = rowChildCounts.get(row);
            int currentItemHeight = rowHeights.get(row);
            float itemSpacing = rowSpacings.get(row);

            for (int i = 0; i < childCountPerRow && currentChildIndex < getChildCount(); currentChildIndex++) {
                View child = getChildAt(currentChildIndex);
                if (child.getVisibility() == GONE) {
                    continue;
                }

                i++;
                LayoutParams lp = child.getLayoutParams();

                int leftMargin = 0;
                int topMargin = 0;
                int rightMargin = 0;

                if (lp instanceof MarginLayoutParams) {
                    leftMargin = ((MarginLayoutParams) lp).leftMargin;
                    rightMargin = ((MarginLayoutParams) lp).rightMargin;
                    topMargin = ((MarginLayoutParams) lp).topMargin;
                }

                int cWidth = child.getMeasuredWidth();
                int cHeight = child.getMeasuredHeight();

                // rowTop starts at the top padding and moves down one row at a time.
                int top = alignOffset(rowTop, topMargin, rowHeights.get(row), cHeight);
                float next;

                if (this.rtl) {
                    // With rtl, x is the right edge of the next slot: the child is placed to its
                    // left, and x moves left by its width, margins and spacing.
                    int right = x - rightMargin;
                    child.layout(right - cWidth, top, right, cHeight + top);
                    next = x - (cWidth + itemSpacing + leftMargin + rightMargin);
                } else {
                    int left = x + leftMargin;
                    child.layout(left, top, left + cWidth, cHeight + top);
                    next = x + (cWidth + itemSpacing + leftMargin + rightMargin);
                }
                // Truncated to int after every child.
                x = (int) next;
            }

            // Rows of height 0, such as a row with no visible children, get no Row record, so
            // recorded indices can skip numbers.
            if (currentItemHeight > 0) {
                addRow(row, rowTop, rowTop + currentItemHeight);
            }

            x = this.rtl ? getWidth() - paddingRight : paddingLeft;
            // The next row starts below this row's height plus rowGap, truncated to int.
            rowTop = (int) (rowTop + (currentItemHeight + rowGap));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super.onMeasure is provisional and is replaced by setMeasuredDimension
        // at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        rowSpacings.clear();
        rowChildCounts.clear();
        rowHeights.clear();
        clearRows();


        int childCount = getChildCount();
        // Width available to a row; when the width is unspecified, wrapping is off and this value
        // does not break rows.
        int lineWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int childCountPerRow = 0;

        // Children wrap into new rows only when flow is enabled and the width is not unspecified
        boolean newRowOnWidthWrapContent = widthMode != MeasureSpec.UNSPECIFIED && flow;

        // Justify falls back to 0 when the width is unspecified
        int childSpacing = this.childSpacing == SPACING_JUSTIFY && widthMode == MeasureSpec.UNSPECIFIED ? 0 : this.childSpacing;
        // Spacing added to a row's width per child; under justify it counts as 0 because the gaps
        // are computed later from the leftover width.
        float childSpacingExact = childSpacing == SPACING_JUSTIFY ? 0 : childSpacing;

        // totalMaxHeightPerRow will be the combined maximum heights of each row
        int totalMaxHeightPerRow = 0;
        // maxHeightPerRow will be the maximum height for the current row
        int maxHeightPerRow = 0;
        int rowWidthTaken = 0;
        int maxRowWidth = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = child.getLayoutParams();
            int currentChildWidthWithMargins;
            int currentChildHeightWithMargins;

            if (lp instanceof MarginLayoutParams) {
                // heightUsed is the height of the completed rows counted so far, so later children
                // are measured against less height.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, totalMaxHeightPerRow);
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                currentChildWidthWithMargins = child.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                currentChildHeightWithMargins = child.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                currentChildWidthWithMargins = child.getMeasuredWidth();
                currentChildHeightWithMargins = child.getMeasuredHeight();
            }

            // The check includes the spacing after every child already in the row. With 100px
            // children, spacing 10 and lineWidth 300, two children take 220 and a third would
            // reach 320, so it starts the second row. A first child wider than lineWidth closes an
            // empty row of zero children and height 0 before it.
            if (newRowOnWidthWrapContent && rowWidthTaken + currentChildWidthWithMargins > lineWidth) {
                // there's no room for the current child in this row, we'll add it to the next row
                // split it up, and set the width taken by this row

                rowSpacings.add(computeSpacing(childSpacing, lineWidth, rowWidthTaken, childCountPerRow));
                rowChildCounts.add(childCountPerRow);
                rowHeights.add(maxHeightPerRow);
                // rowSpacings now holds one entry per closed row, so only the first maxRows rows
                // add their height.
                if (rowSpacings.size() <= maxRows) {
                    totalMaxHeightPerRow += maxHeightPerRow;
                }
                maxRowWidth = Math.max(maxRowWidth, rowWidthTaken);
                // The new row starts with this child and the spacing after it.
                rowWidthTaken = (int) childSpacingExact + currentChildWidthWithMargins;
                maxHeightPerRow = currentChildHeightWithMargins;
                childCountPerRow = 1;
            } else {
                childCountPerRow++;
                // Add the children measured width + the desired spacing to the total width taken by this row
                rowWidthTaken += (currentChildWidthWithMargins + childSpacingExact);
                // check if the maxHeightPerRow needs to be updated based on the current child's height
                maxHeightPerRow = Math.max(maxHeightPerRow, currentChildHeightWithMargins);
            }
        }

        // Repeat-last copies the previous row's value, or uses childSpacing when there is only one
        // row. An explicit value, justify included, is computed against the last row's own width,
        // and unset falls back to childSpacing.
        if (childSpacingForLastRow == SPACING_REPEAT_LAST) {
            if (rowSpacings.size() >= 1) {
                rowSpacings.add(rowSpacings.get(rowSpacings.size() - 1));
            } else {
                rowSpacings.add(computeSpacing(childSpacing, lineWidth, rowWidthTaken, childCountPerRow));
            }
        } else if (childSpacingForLastRow != SPACING_UNSET) {
            rowSpacings.add(computeSpacing(childSpacingForLastRow, lineWidth, rowWidthTaken, childCountPerRow));
        } else {
            rowSpacings.add(computeSpacing(childSpacing, lineWidth, rowWidthTaken, childCountPerRow));
        }

        // The last row is always added, even with no visible children, so every list has at least
        // one entry after a measure.
        rowChildCounts.add(childCountPerRow);
        rowHeights.add(maxHeightPerRow);

        // Get the height for the last row as well
        if (rowSpacings.size() <= maxRows) {
            totalMaxHeightPerRow += maxHeightPerRow;
        }
        maxRowWidth = Math.max(maxRowWidth, rowWidthTaken);

        // Justify takes the whole offered width. Otherwise the widest row plus padding is used,
        // capped at the offered width unless that is unspecified, and row widths include the
        // spacing after their last child.
        int measuredWidth = childSpacing == SPACING_JUSTIFY ? widthSize :
                widthMode == MeasureSpec.UNSPECIFIED ? maxRowWidth + getPaddingLeft() + getPaddingRight() :
                        Math.min(maxRowWidth + getPaddingLeft() + getPaddingRight(), widthSize);
        int measuredHeight = totalMaxHeightPerRow + getPaddingTop() + getPaddingBottom();

        // Rows beyond maxRows add no gap to the height.
        int countedRows = Math.min(rowSpacings.size(), maxRows);
        // Justify falls back to 0 when the height is unspecified
        float actualRowSpacing = rowSpacing == SPACING_JUSTIFY && heightMode == MeasureSpec.UNSPECIFIED ? 0 : rowSpacing;
        if (actualRowSpacing == SPACING_JUSTIFY) {
            if (countedRows > 1) {
                // Justify spreads the unused height over the gaps: heightSize 500, content 380 and
                // three rows give 120 / 2 = 60. Both operands are ints, so the fraction is dropped
                // before the float is stored.
                rowGap = (heightSize - measuredHeight) / (countedRows - 1);
            } else {
                rowGap = 0;
            }
            measuredHeight = heightSize;
        } else {
            rowGap = actualRowSpacing;
            if (countedRows > 1) {
                // Adds one rowSpacing per gap, for example 16 for three rows spaced 8, capped at
                // the offered height when a height is given.
                measuredHeight += actualRowSpacing * (countedRows - 1);
                if (heightMode != MeasureSpec.UNSPECIFIED) {
                    measuredHeight = Math.min(measuredHeight, heightSize);
                }
            }
        }
        // An EXACTLY spec wins over the computed size in each direction.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : measuredWidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize : measuredHeight);
    }

    /**
     * <p>Set the spacing between each child in a row.</p>
     *
     * @param childSpacing any integer value, or {@link #SPACING_JUSTIFY} to have each row
     *                     fit its parent horizontally; justify falls back to 0 when the width is unspecified
     */
    public void setChildSpacing(int childSpacing) {
        this.childSpacing = childSpacing;
        // Each setter requests a layout so the new value takes effect on the next measure.
        requestLayout();
    }

    /**
     * <p>Set the spacing between each child in the last row.</p>
     * <p>The default behaviour if this is not set, is child spacing should be same as above rows</p>
     *
     * @param childSpacingForLastRow any integer value, {@link #SPACING_JUSTIFY} to have the row
     *                               fit its parent horizontally, or {@link #SPACING_REPEAT_LAST}
     */
    public void setChildSpacingForLastRow(int childSpacingForLastRow) {
        this.childSpacingForLastRow = childSpacingForLastRow;
        requestLayout();
    }

    /**
     * <p>Sets wrapping of children into new rows on or off.</p>
     *
     * @param flow set false to keep all children in a single row
     */
    public void setFlow(boolean flow) {
        this.flow = flow;
        requestLayout();
    }

    /**
     * <p>Set the maximum number of rows counted into the measured height.</p>
     *
     * @param maxRows any integer value
     */
    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        requestLayout();
    }

    /**
     * <p>Set the spacing between each row.</p>
     *
     * @param rowSpacing any value, or {@link #SPACING_JUSTIFY} to have the rows
     *                   fit its parent vertically; justify falls back to 0 when the height is unspecified
     */
    public void setRowSpacing(float rowSpacing) {
        this.rowSpacing = rowSpacing;
        requestLayout();
    }

    private float dpToPx(float dp) {
        // Converts dp to pixels with this view's display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void clearRows() {
        // Cleared in place, so a list returned earlier by getRowList is emptied too.
        if (rows != null) {
            rows.clear();
        }
    }

    private void addRow(int index, int top, int bottom) {
        if (collectRows) {
            if (rows == null) {
                rows = new ArrayList<>(rowChildCounts.size());
            }
            rows.add(new Row(index, top, bottom));
        }
    }

    public boolean isFlow() {
        return flow;
    }

    /**
     * Whether flow layout should save calculation about rows (row Tops/Bottoms/indices)
     */
    public void setCollectRows(boolean collectRows) {
        // Does nothing when the value is unchanged. Turning collection on requests a layout only
        // when there are children to fill rows, and turning it off drops the stored rows at once.
        if (this.collectRows != collectRows) {
            this.collectRows = collectRows;
            if (collectRows) {
                if (getChildCount() > 0) {
                    requestLayout();
                }
            } else {
                clearRows();
            }
        }
    }
}
