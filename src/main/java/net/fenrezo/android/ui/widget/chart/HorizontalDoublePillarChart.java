/*
 * Draws a two-sided horizontal bar chart. Primary options sit on the left with bars growing
 * rightward, and second options sit on the right with bars growing leftward. A title row with a
 * colour legend runs across the top, and a percentage grid with labels runs along the bottom.
 * setModel stores the data; once a width is known, computeLayout derives the label column width
 * and the largest percent, and the animator then runs from 0 to that percent, redrawing each
 * frame. onMeasure supplies the contentWidth and contentHeight that every drawing method shares,
 * and it replays a deferred setModel.
 */
package net.fenrezo.android.ui.widget.chart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import app.api.AppResources;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.model.DoublePillarChartModel;

public class HorizontalDoublePillarChart extends View implements ValueAnimator.AnimatorUpdateListener {
    private static final int titleGap = ScreenAdapter.dpToPx(18);//每个标题之间的距离
    private static final int legendIconGap = ScreenAdapter.dpToPx(6);//图标和标题的距离
    private static final int legendItemGap = ScreenAdapter.dpToPx(16);//图例之间的距离
    private static final int legendIconSize = ScreenAdapter.dpToPx(13);
    private static final int topPadding = ScreenAdapter.dpToPx(8);//标题路和选项之间的距离
    private static final int optionRowHeight = ScreenAdapter.dpToPx(24);//选项的高度
    private static final int labelPadding = ScreenAdapter.dpToPx(9);//选项最长名字离边缘的距离
    private static final int bottomInset = ScreenAdapter.dpToPx(2);//距离最底下的距离
    private static final int labelBaselineOffset = ScreenAdapter.dpToPx(1);//label Baseline位置调整
    private static final int barGap = ScreenAdapter.dpToPx(1);//每个条之间的间距
    private static final int legendTop = ScreenAdapter.dpToPx(3);//legend的位置
    private static final int barHeight = ScreenAdapter.dpToPx(5);//每个条的高度
    private static final int textSizePx = ScreenAdapter.spToPx(13);//字体大小
    /**
     * Fraction of the title baseline added to a row's centre Y so the option name sits roughly
     * centred on that row.
     */
    private static final float baselineRatio = 0.34F;//垂直居中
    /**
     * With two sides all nine labels are used, reading 0% at each edge of the bar area and 100% at
     * the centre; with one side only the first five are used, from 0% up to 100%.
     */
    private static final String[] percentLabels = {"0%", "25%", "50%", "75%", "100%", "75%", "50%", "25%", "0%"};

    private Paint paint;
    private int titleBaseline;
    private int titleColor, optionColor, splitLineColor, gridLabelColor;
    private int contentWidth, contentHeight;
    private DoublePillarChartModel model;
    private int leftOffset;//左边的偏移量，最长名字文本width+ labelPadding
    private float maxPercent;//所有选项中的最大百分比，作为动画终值
    /**
     * Current animated value, kept within 0..1 by onAnimationUpdate; while it stays at or below
     * maxPercent, each bar is drawn at the smaller of this and its own percent.
     */
    private float animatedProgress;
    private ValueAnimator animator;
    /**
     * Set when setModel arrives before the view has a width, so that onMeasure calls setModel
     * again.
     */
    private boolean needsRelayout;
    /**
     * True when only primary options exist; the grid then switches to four cells and bars span up
     * to half a "100%" label from the right edge.
     */
    private boolean onlyPrimary;
    private RectF barRect;//循环复用，防止onDraw里创建对象
    /**
     * Half the width of "100%" at the chart text size; the one-sided layout keeps this space free
     * at the right edge so the last centred grid label fits.
     */
    private int percentLabelHalfWidth;

    public HorizontalDoublePillarChart(Context context) {
        this(context, null);
    }

    public HorizontalDoublePillarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalDoublePillarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.HorizontalDoublePillarChart);
        titleColor = ta.getColor(AppResources.StyleableRes.HorizontalDoublePillarChart_hdpc_titleColor, Color.parseColor("#b8d3ff"));
        optionColor = ta.getColor(AppResources.StyleableRes.HorizontalDoublePillarChart_hdpc_optionColor, Color.parseColor("#ddffffff"));
        splitLineColor = ta.getColor(AppResources.StyleableRes.HorizontalDoublePillarChart_hdpc_splitColor, Color.parseColor("#5e96f2"));
        gridLabelColor = ta.getColor(AppResources.StyleableRes.HorizontalDoublePillarChart_hdpc_splitColor, Color.argb(130, 255, 255, 255));
        ta.recycle();
        animator = new ValueAnimator();
        animator.setDuration(1000);
        animator.addUpdateListener(this);
        animator.setStartDelay(100);

        // The title baseline equals the text size so the title text starts near the top; the same
        // height is reserved again at the bottom for the grid labels.
        titleBaseline = textSizePx;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSizePx);
        paint.setStyle(Paint.Style.FILL);
        percentLabelHalfWidth = (int) (paint.measureText("100%") * 0.5F);
        barRect = new RectF();
    }

    public void setModel(DoublePillarChartModel model) {
        if (model == null) {
            return;
        }
        this.model = model;
        // Before the first measure the width is unknown, so layout and animation are deferred.
        // A layout is requested, and onMeasure calls setModel again once contentWidth is set.
        if (contentWidth <= 0) {
            needsRelayout = true;
            requestLayout();
            return;
        }
        needsRelayout = false;
        maxPercent = 0F;
        animatedProgress = 0F;
        computeLayout(this.model.getPrimaryOptionInfo(), this.model.getSecondOptionInfo());

        // The animation ends at the largest percent rather than at 1, so the longest bar takes the
        // full duration and shorter bars stop growing earlier.
        animator.setFloatValues(animatedProgress, maxPercent);
        animator.start();
    }

    private void computeLayout(List<DoublePillarChartModel.OptionModel> firstOption,
                               List<DoublePillarChartModel.OptionModel> secondOption) {
        onlyPrimary = !CollectionUtil2.isEmpty(firstOption) && CollectionUtil2.isEmpty(secondOption);
        int firstMaxNameLength = measureOptions(firstOption);
        int secondMaxNameLength = measureOptions(secondOption);
        // The label column is estimated as the longest name's character count times the text size,
        // plus labelPadding; a 4-character name at 39px text gives 156px plus labelPadding. Both
        // sides share this width so the grid stays symmetric.
        leftOffset = labelPadding + Math.max(firstMaxNameLength, secondMaxNameLength) * textSizePx;
    }

    //得倒最大的name length，同时计算maxPercent
    private int measureOptions(List<DoublePillarChartModel.OptionModel> options) {
        if (CollectionUtil2.isEmpty(options)) {
            return 0;
        }
        int nameLength = 0;
        for (int i = 0; i < options.size(); i++) {
            DoublePillarChartModel.OptionModel option = options.get(i);
            // maxPercent is not reset here; setModel zeroes it before computeLayout so the result
            // covers both lists.
            nameLength = Math.max(nameLength, option.getName().length());
            for (int j = 0; j < option.getOptionChartList().size(); j++) {
                float percent = option.getOptionChartList().get(j).getPercent();
                if (percent > maxPercent) {
                    maxPercent = percent;
                }
            }
        }
        return nameLength;
    }


    /**
     * Stops the grow animation, leaving the bars at whatever length they have reached.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animatedProgress = (float) animation.getAnimatedValue();
        // If any percent exceeds 1, maxPercent and the animated value go above 1; clamping keeps
        // every bar within its full length.
        if (animatedProgress < 0) {
            animatedProgress = 0;
        }
        if (animatedProgress > 1) {
            animatedProgress = 1;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measurement comes first so that getMeasuredWidth and getMeasuredHeight below
        // have values to read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (model == null) {
            return;
        }
        // With no options on either side, the default size is kept and contentWidth is left
        // unchanged.
        if (CollectionUtil2.isEmpty(model.getPrimaryOptionInfo()) && CollectionUtil2.isEmpty(model.getSecondOptionInfo())) {
            return;
        }

        // Take the width just measured for this pass, and fall back to the spec size if it is 0.
        contentWidth = getMeasuredWidth();
        if (contentWidth <= 0) {
            contentWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (contentWidth <= 0) {
            return;
        }
        // Horizontal padding is excluded because onDraw translates the canvas by the left padding
        // before drawing.
        contentWidth = contentWidth - getPaddingLeft() - getPaddingRight();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY && heightMeasureSpec != 0) {
            contentHeight = getMeasuredHeight();
            if (contentHeight <= 0) {
                contentHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            contentHeight = contentHeight - getPaddingTop() - getPaddingBottom();
        } else {
            // Wrap height uses the longer of the two lists: the title row, topPadding, one
            // optionRowHeight per row, bottomInset, and a text-height band for the grid labels.
            // For example, 3 primary and 5 second options give 2*titleBaseline + topPadding +
            // 5*optionRowHeight + bottomInset.
            int optionSize = CollectionUtil2.isEmpty(model.getPrimaryOptionInfo()) ? 0 : model.getPrimaryOptionInfo().size();
            if (!CollectionUtil2.isEmpty(model.getSecondOptionInfo())) {
                optionSize = Math.max(optionSize, model.getSecondOptionInfo().size());
            }
            contentHeight = titleBaseline + topPadding + (optionRowHeight * optionSize) + bottomInset + titleBaseline;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight + getPaddingTop() + getPaddingBottom());
        }
        // Replays a setModel that arrived before the width was known; contentWidth is now set, so
        // layout and animation proceed.
        if (needsRelayout) {
            setModel(model);//测量完之后，重新设置数据
            needsRelayout = false;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentWidth <= 0) {
            return;
        }
        if (model == null) {
            return;
        }
        // All drawing below uses content coordinates, with the origin at the padding corner.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        drawAxisLabels(canvas);
        drawTitles(canvas);
        // drawOptions has to run last because it translates the canvas again without restoring it.
        drawOptions(canvas);
    }

    //画顶端的标题
    private void drawTitles(Canvas canvas) {
        paint.setColor(titleColor);
        paint.setTextSize(textSizePx);
        //first title
        paint.setTextAlign(Paint.Align.LEFT);
        if (!TextUtils.isEmpty(model.getPrimaryTitle())) {
            canvas.drawText(model.getPrimaryTitle(), 0, titleBaseline, paint);
        }

        if (!TextUtils.isEmpty(model.getSecondTitle())) {
            float width = paint.measureText(model.getSecondTitle());
            // With left alignment, subtracting the measured width makes the second title end
            // exactly at the right content edge.
            canvas.drawText(model.getSecondTitle(), contentWidth - width, titleBaseline, paint);
        }

        //图例
        if (!CollectionUtil2.isEmpty(model.getDataCategoryInfo())) {
            // Legend entries follow the primary title after titleGap. Each entry is a square icon
            // at legendTop, then legendIconGap, then its name on the title baseline, then
            // legendItemGap before the next entry.
            float startX = 0;
            if (!TextUtils.isEmpty(model.getPrimaryTitle())) {
                startX = (paint.measureText(model.getPrimaryTitle())) + titleGap;
            }
            for (int i = 0; i < model.getDataCategoryInfo().size(); i++) {
                DoublePillarChartModel.DataCategoryInfo dataCategoryInfo = model.getDataCategoryInfo().get(i);
                paint.setColor(dataCategoryInfo.getColor());
                barRect.set(startX, legendTop, startX + legendIconSize, legendTop + legendIconSize);
                canvas.drawRect(barRect, paint);
                startX = startX + legendIconSize + legendIconGap;
                paint.setColor(titleColor);
                canvas.drawText(dataCategoryInfo.getName(), startX, titleBaseline, paint);
                startX = startX + paint.measureText(dataCategoryInfo.getName()) + legendItemGap;
            }
        }
    }

    //画最底下的坐标
    private void drawAxisLabels(Canvas canvas) {
        //横向坐标
        paint.setTextSize(textSizePx);
        int cellCount;
        float cellWidth;
        if (CollectionUtil2.isEmpty(model.getSecondOptionInfo())) {
            // One-sided layout: four cells from leftOffset to half a label width short of the
            // right edge, giving lines labelled 0% to 100%.
            cellCount = 4;
            //只有一个的时候标签长度调整下
            cellWidth = (contentWidth - leftOffset - percentLabelHalfWidth) / cellCount;
        } else {
            // Two-sided layout: eight cells between the two label columns. For example,
            // contentWidth 400 and leftOffset 50 give (400-100)/8 = 37.5px per cell, putting 100%
            // at x 200, the centre.
            cellCount = percentLabels.length - 1;//一共9个
            cellWidth = (contentWidth - leftOffset * 2F) / cellCount;//leftOffset两边label的宽度相同
        }
        paint.setTextAlign(Paint.Align.CENTER);
        //先画网格线，再画文字
        int top = titleBaseline + topPadding;
        int bottom = contentHeight - titleBaseline - bottomInset;
        for (int i = 0; i <= cellCount; i++) {
            float x = leftOffset + i * cellWidth;
            //画线
            paint.setColor(splitLineColor);
            canvas.drawLine(x, top, x, bottom, paint);
            //画坐标
            paint.setColor(gridLabelColor);
            canvas.drawText(percentLabels[i], x, contentHeight - labelBaselineOffset, paint);
        }
    }

    //画选项
    private void drawOptions(Canvas canvas) {
        if (CollectionUtil2.isEmpty(model.getPrimaryOptionInfo()) && CollectionUtil2.isEmpty(model.getSecondOptionInfo())) {
            return;
        }
        // Moves the origin to the top of the option area so row Y values start at 0.
        canvas.translate(0, titleBaseline + topPadding);
        //左侧 primary
        drawOptionRows(canvas, model.getPrimaryOptionInfo(), true);
        //右侧 second
        drawOptionRows(canvas, model.getSecondOptionInfo(), false);
    }

    //画一行行
    private void drawOptionRows(Canvas canvas, List<DoublePillarChartModel.OptionModel> options, boolean left) {
        if (CollectionUtil2.isEmpty(options)) {
            return;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSizePx);
        // Centre X of the name column, excluding labelPadding; the second side mirrors it from the
        // right edge.
        float namePivotX = (leftOffset - labelPadding) / 2;
        float optionHeight = contentHeight - titleBaseline - topPadding - bottomInset - titleBaseline;
        // Rows divide the option area evenly, so under an exact height they can differ from
        // optionRowHeight; each name and bar group is centred on startRowY.
        float rowHeight = optionHeight / options.size();//每一行高度
        float startRowY = rowHeight / 2F;
        for (int i = 0; i < options.size(); i++) {
            paint.setColor(optionColor);
            DoublePillarChartModel.OptionModel option = options.get(i);
            float nameX = left ? namePivotX : contentWidth - namePivotX;
            canvas.drawText(option.getName(), nameX, startRowY + titleBaseline * baselineRatio, paint);
            if (!CollectionUtil2.isEmpty(option.getOptionChartList())) {
                drawBars(canvas, option.getOptionChartList(), startRowY, left);
            }
            startRowY = startRowY + rowHeight;
        }
    }

    private void drawBars(Canvas canvas, List<DoublePillarChartModel.OptionChartModel> optionChartList, float centerY, boolean left) {
        //垂直居中对齐开始y
        int barCount = optionChartList.size();
        // Centres the stack of bars on the row; for example, 3 bars of 10px with 2px gaps are 34px
        // tall, so the first bar starts 17px above centerY.
        float startY = centerY - (barHeight * barCount + (barCount - 1) * barGap) / 2;
        // With two sides, each bar's full length is half the space between the label columns, so
        // 100% on either side ends at the centre line; right bars end at contentWidth - leftOffset
        // and grow leftward.
        float fullBarLength = (contentWidth - leftOffset * 2) / 2;//每一条长长度
        float startX = contentWidth - leftOffset;//横向起始位置
        if (onlyPrimary) {
            startX = contentWidth - percentLabelHalfWidth;
            fullBarLength = contentWidth - leftOffset - percentLabelHalfWidth;
        }
        for (int i = 0; i < barCount; i++) {
            DoublePillarChartModel.OptionChartModel optionChart = optionChartList.get(i);
            paint.setColor(optionChart.getColor());
            //条的长度，大于最大高度，取最大值，否则取其本身值
            float value = animatedProgress;
            if (value <= maxPercent) {
                value = Math.min(animatedProgress, optionChart.getPercent());
            } else if (value > maxPercent) {
                value = Math.max(animatedProgress, optionChart.getPercent());
            }
            float barWidth = value * fullBarLength;
            if (left) {
                barRect.set(leftOffset, startY, leftOffset + barWidth, startY + barHeight);
            } else {
                barRect.set(startX - barWidth, startY, startX, startY + barHeight);
            }
            canvas.drawRect(barRect, paint);
            startY = startY + barHeight + barGap;
        }
    }

}
