/*
 * Lays out a grid of CircleTextView cells in a FrameLayout, setting each cell's x and y from its
 * index and styling it from the AnswerState of its M_CircleNumberGrid item. The layout needs the
 * available width. setItemsWithWidth takes it directly, while setItems and setItemsWithColumns
 * wait for the first global layout pass and read it from the view. layoutCells rebuilds every
 * child from the current settings, so text size, bold style, round-rect mode, maximum text length
 * and click listener must be set before the items. onMeasure derives the height from the row count
 * once the width is known.
 */
package net.fenrezo.android.ui.answercard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.api.AppResources;

import java.util.List;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.StringUtils;
import net.fenrezo.android.ui.question.QuestionStates;
import net.fenrezo.android.ui.widget.custom.CircleTextView;

/**
 * 固定自适应间距，尺寸可定制的grid
 */
public class CircleNumberGridLayout extends FrameLayout {

    public interface OnCircleClickListener {
        void onCircleClick(int position);
    }

    private final int colorGray = getResources().getColor(AppResources.ColorRes.md_gray);
    private final int colorBlue = getResources().getColor(AppResources.ColorRes.blue);
    private final int colorCorrect = getResources().getColor(AppResources.ColorRes.color_answer_right);
    private final int colorWrong = getResources().getColor(AppResources.ColorRes.color_answer_wrong);
    private final int colorGrayLight = getResources().getColor(AppResources.ColorRes.color_gray_light);

    /**
     * 每行可以放置的元素的数目
     */
    private int columnCount = 4;//default
    /**
     * 可以放置的最大宽度
     */
    private int availableWidth = 0;
    /**
     * 行距
     */
    private final int verticalMargin = getResources().getDimensionPixelSize(AppResources.DimenRes.circle_grid_vertical_margin);//default
    /**
     * 格子的高度
     */
    private int cellHeight;
    /**
     * 格子的尺寸,格子的高度和宽度相等
     */
    private final int cellSize = getResources().getDimensionPixelSize(AppResources.DimenRes.circle_grid_size);//default
    /**
     * 单个字的宽度,按默认文字尺寸提前测量
     */
    private final int charWidth;
    /**
     * 格子里的布局参数
     */
    private final LayoutParams cellLayoutParams;
    /**
     * 格子里的文字尺寸
     */
    private int textSize = 15;
    /**
     * 格子里的文字样式
     */
    private boolean textBold = false;
    /**
     * 对应的格子的内容
     */
    private List<M_CircleNumberGrid> gridItems;

    private final Context context;

    /**
     * 圆角矩形
     */
    private boolean optionRoundRect;

    /**
     * Limits the characters shown per cell and, in round-rect mode, sets the cell width.
     */
    private int maxTextCount = 4;
    private OnCircleClickListener onCircleClickListener;

    public CircleNumberGridLayout(Context context) {
        this(context, null, 0);
    }

    public CircleNumberGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleNumberGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        cellLayoutParams = new LayoutParams(0, 0);
        // charWidth is measured once at the default 15sp. Later setTextSize calls change the text
        // drawn but not the cell sizes derived from charWidth.
        Paint paint = new Paint();
        paint.setTextSize(ScreenAdapter.spToPx(textSize));
        charWidth = (int) paint.measureText("正");
        updateCellSize();
    }

    public void setItems(List<M_CircleNumberGrid> circleItemDatas) {
        // Fixed at 4 columns and laid out after the next global layout pass.
        setItemsWithColumns(circleItemDatas, 4);
    }

    private void updateCellSize() {
        // Example: with a charWidth of 40 a round-rect cell is 80 tall; otherwise the
        // circle_grid_size dimension is the height.
        cellHeight = optionRoundRect ?
                // 圆角矩形，高度为两个字的宽度
                charWidth * 2
                :
                cellSize;
    }

    /**
     * 如果可用宽度已知，调用这个
     */
    public void setItemsWithWidth(List<M_CircleNumberGrid> data, int availableWidth) {
        // Lays out immediately with the current columnCount; the given width must already exclude
        // padding, as the deferred path's does.
        this.gridItems = data;
        this.availableWidth = availableWidth;

        layoutCells();
    }

    /**
     * 如果不知道可用宽度,则在onGlobalLayout时调用
     */
    public void setItemsWithColumns(List<M_CircleNumberGrid> circleItemDatas, int columns) {
        columnCount = columns;
        gridItems = circleItemDatas;
        // The listener removes itself on its first call, so the width is read only once, at the
        // first layout pass after this call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // The addView calls inside layoutCells request a new layout, so onMeasure then
                // runs with a positive availableWidth and sets the height.
                layoutCells();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until then the superclass's measurement stands.
        if (availableWidth <= 0) {
            // 可用宽度未知时没有布局子view,什么都不做
            return;
        }
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact height from the parent is kept; any other spec is replaced with a height that
        // fits every row.
        if (heightSpecMode != MeasureSpec.EXACTLY || heightMeasureSpec == 0) {
            // 根据条目数、每行列数，以及行距,还有cellHeight，设置高度
            int rows;
            //判断gridItems.size()能否除整cells
            if (gridItems.size() % columnCount == 0) {
                rows = gridItems.size() / columnCount;
            } else {
                rows = gridItems.size() / columnCount + 1;
            }
            // Example: 10 items in 4 columns give 3 rows. With cellHeight 100 and verticalMargin
            // 20 the height is 3 * 120 - 20 = 340 plus padding, since no gap follows the last row.
            int height = rows * (cellHeight + verticalMargin) - verticalMargin + getPaddingTop() + getPaddingBottom();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Takes effect on the next layoutCells.
     */
    public void setMaxTextCount(int maxTextCount) {
        this.maxTextCount = maxTextCount;
    }

    /**
     * 点击事件
     */
    public void setOnCircleClickListener(OnCircleClickListener onCircleClickListener) {
        this.onCircleClickListener = onCircleClickListener;
    }

    /**
     * Recomputes cellHeight at once, but existing cells keep their size until layoutCells runs
     * again.
     */
    public void setOptionRoundRect(boolean optionRoundRect) {
        this.optionRoundRect = optionRoundRect;

        updateCellSize();
    }

    void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    void setTextStyle(boolean bold) {
        this.textBold = bold;
    }

    void layoutCells() {

        // Round-rect cells are half a character wider than the text limit, e.g. charWidth 40 and
        // maxTextCount 4 give 180; circles are cellSize square.
        int cellWidth = optionRoundRect ? (int) (charWidth * (maxTextCount + 0.5f)) : cellSize;
        // The leftover width goes only to the gaps between columns, so the first and last columns
        // touch the edges. At 1000 wide, 4 columns of 100 give a gap of 200 and put column 3 at x
        // 900. Cells wider than availableWidth give a negative gap and overlap; a single column
        // gets no gap.
        int horizontalMargin = columnCount > 1 ? (availableWidth - columnCount * cellWidth) / (columnCount - 1) : 0;
        // Every cell shares this one LayoutParams instance, so it is sized before any cell is
        // added.
        cellLayoutParams.width = cellWidth;
        cellLayoutParams.height = cellHeight;

        // Each call discards the previous cells and builds new ones.
        removeAllViews();

        for (int i = 0; i < gridItems.size(); i++) {
            M_CircleNumberGrid data = gridItems.get(i);
            int row = i / columnCount;
            int col = i % columnCount;

            CircleTextView circle = new CircleTextView(context);
            circle.setText(StringUtils.truncate(data.getText(), maxTextCount));
            circle.setTextSize(textSize);
            circle.setShapeRoundRect(optionRoundRect);
            if (textBold) {
                circle.getPaint().setFakeBoldText(true);
            }
            circle.setY(row * (verticalMargin + cellHeight));
            circle.setX(col * (horizontalMargin + cellWidth));
            circle.setBackgroundResource(AppResources.DrawableRes.transparent_gray_selector);
            applyOptionState(circle, data.getOptionStateEnum());
            addView(circle, cellLayoutParams);

            // Click handlers are attached only if a listener was set before this call; the
            // captured index is the item's position in gridItems.
            if (onCircleClickListener != null) {
                final int finalIndex = i;
                circle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCircleClickListener.onCircleClick(finalIndex);
                    }
                });
            }
        }
    }

    public void applyOptionState(CircleTextView circleTextView, QuestionStates.AnswerState state) {
        // Empty and Disable look the same, and Correct and Wrong differ only in fill color. Any
        // other state leaves the cell's defaults.
        switch (state) {
            case Empty:
                circleTextView.setCircleColor(Color.TRANSPARENT);
                circleTextView.setHasFrame(true);
                circleTextView.setTextColor(colorGray);
                circleTextView.setFrameColor(colorGrayLight);
                break;
            case Selected:
                circleTextView.setCircleColor(colorBlue);
                circleTextView.setHasFrame(false);
                circleTextView.setTextColor(Color.WHITE);
                break;
            case Correct:
            case Wrong:
                circleTextView.setCircleColor(state == QuestionStates.AnswerState.Correct ? colorCorrect : colorWrong);
                circleTextView.setHasFrame(false);
                circleTextView.setTextColor(Color.WHITE);
                break;
            case Disable:
                circleTextView.setCircleColor(Color.TRANSPARENT);
                circleTextView.setHasFrame(true);
                circleTextView.setTextColor(colorGray);
                circleTextView.setFrameColor(colorGrayLight);
                break;
            case HAS_CHECK:
                circleTextView.setHasFrame(false);
                circleTextView.setTextColor(Color.WHITE);
                circleTextView.setCircleColor(Color.parseColor("#7b848f"));
                break;
            case NOT_CHECK:
                circleTextView.setHasFrame(false);
                circleTextView.setTextColor(Color.WHITE);
                circleTextView.setCircleColor(Color.parseColor("#cbcbcb"));
                break;
            default:
                break;
        }
    }

}
