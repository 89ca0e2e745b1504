/*
 * Shows one numbered XLOptionView per entry of a list of Integer states, labelled 1 to n and
 * colored by state, placed in a FrameLayout through left and top margins. Columns come from the
 * fcgl_row_item_count attribute, 5 by default. Horizontal gaps are spread evenly across the
 * display width, both edges included. Each view carries its index as a tag, which onClick reads
 * back to report the position to the CircleCallBack. onMeasure sets the height from the line count
 * when the parent gives AT_MOST.
 */
package net.fenrezo.android.ui.answercard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppResources;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.widget.custom.XLOptionView;

public class FullCircleNumberGridLayout extends FrameLayout implements View.OnClickListener {


    public interface CircleCallBack {
        void onCircleClick(int position);
    }

    public static final int STATE_FIRST = 0;
    public static final int STATE_SECOND = 1;

    private static final int COLOR_WHITE = 0xFFFFFFFF;

    /**
     * 40dp converted once when the class loads; cells are this size in both directions.
     */
    private static final int ITEM_SIZE = ScreenAdapter.dpToPx(40.0F);

    private final int verticalSpacing = ScreenAdapter.dpToPx(27.0F);
    //default
    private int columnCount = 5;

    private List<Integer> items;
    private CircleCallBack callback;

    public FullCircleNumberGridLayout(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FullCircleNumberGridLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FullCircleNumberGridLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.FullCircleNumberGridLayout);
        columnCount = typedArray.getInt(AppResources.StyleableRes.FullCircleNumberGridLayout_fcgl_row_item_count, 5);
        typedArray.recycle();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof XLOptionView && callback != null) {
            // setItems sets this tag on every option view, so the cast finds an Integer.
            int position = (Integer) v.getTag(AppResources.IdRes.magic_tag_position);
            callback.onCircleClick(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Returns after the default measurement when CollectionUtil2.isEmpty reports the items as
        // empty.
        if (CollectionUtil2.isEmpty(items)) {
            return;
        }

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only an AT_MOST height is replaced; EXACTLY and UNSPECIFIED keep the superclass result.
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            int line = items.size() / columnCount;
            if (items.size() % columnCount > 0) {
                line += 1;
            }
            // Example: 12 items in 5 columns give 3 lines, so the height is 3 * ITEM_SIZE + 2 *
            // verticalSpacing; a single line adds no spacing.
            int height = line * ITEM_SIZE;
            if (line > 1) {
                height += (line - 1) * verticalSpacing;
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, height);
        }

    }

    public void setCircleCallBack(CircleCallBack callBack) {
        this.callback = callBack;
    }

    private int getStateColor(Integer state) {
        int color = 0;
        // A null state and any value other than STATE_FIRST and STATE_SECOND share one color.
        if (state == null) {
            color = 0xFF73777A;
        } else {
            switch (state) {
                case STATE_FIRST:
                    color = 0xFFEF6442;
                    break;
                case STATE_SECOND:
                    color = 0xFF39B78A;
                    break;
                default:
                    color = 0xFF73777A;
                    break;
            }
        }
        return color;
    }

    public void setItems(List<Integer> states) {
        this.items = states;
        // Each call replaces all children.
        ViewUtils.removeAllChildViews(this);
        // The display width, not this view's width, sets the spacing, so the layout assumes the
        // view spans the screen.
        int width = ScreenAdapter.getDisplayWidth();
        // A gap sits before each column and after the last: a 1080-pixel display with 120-pixel
        // items in 5 columns gives (1080 - 600) / 6 = 80.
        int horizontalSpacing = (width - ITEM_SIZE * columnCount) / (columnCount + 1);

        for (int i = 0; i < states.size(); i++) {
            XLOptionView optionView = new XLOptionView(getContext());
            optionView.setTextSize(14);
            optionView.setOnClickListener(this);
            final Integer item = states.get(i);
            optionView.setTag(AppResources.IdRes.magic_tag_position, i);
            optionView.setText(String.valueOf(i + 1));
            int color = getStateColor(item);
            optionView.setColors(color, COLOR_WHITE, color);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ITEM_SIZE,
                    ITEM_SIZE
            );

            // Continuing the example, column 2 starts at 3 * 80 + 2 * 120 = 480.
            layoutParams.leftMargin = (i % columnCount + 1) * horizontalSpacing
                    + i % columnCount * ITEM_SIZE;

            // Row r starts at r * (ITEM_SIZE + verticalSpacing), matching the height onMeasure
            // computes.
            layoutParams.topMargin = i / columnCount * ITEM_SIZE;
            if (i / columnCount > 0) {
                layoutParams.topMargin += (i / columnCount) * verticalSpacing;
            }

            addView(optionView, layoutParams);
        }
    }
}
