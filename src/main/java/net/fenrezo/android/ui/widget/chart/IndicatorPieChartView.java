/*
 * Draws a pie chart, or only its top half, with each slice's angle proportional to its value and a
 * bent leader line and label running outward from the middle of each slice's arc. onDataChanged
 * sums the values into totalValue, and drawContent divides by that sum. drawContent walks the data
 * in order and advances the shared startAngle, which drawSlice and drawIndicator both read.
 * drawIndicator keeps the previous label's side and y between calls to push overlapping labels
 * apart, so it relies on being called in slice order starting at index 0. When a mask margin is
 * set, a DST_OUT circle inside a saved layer cuts a hole in the centre, turning the pie into a
 * ring.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.api.R;

import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.widget.chart.model.BaseChartDataModel;

public class IndicatorPieChartView extends BaseCustomView<List<BaseChartDataModel>> {

    protected int textColor;
    private int spaceHorizontal;
    private int spaceVertical;
    protected int indicatorShiftX;
    protected int indicatorShiftY;
    protected int indicatorLength;
    protected int textIndicatorSpace;
    protected float startAngle;
    private boolean onlyDrawTopHalf;
    private float baseStartAngle;
    private float totalSweep;
    protected RectF chartRect = new RectF();
    float sweepAngle;
    protected float totalValue;

    private int maskCircleMargin;
    /**
     * Sentinel for an unset mask attribute; drawContent draws the centre hole only when
     * maskCircleMargin differs from it.
     */
    private static final int UNSET_MASK_MARGIN = Integer.MIN_VALUE;
    private PorterDuffXfermode maskXfermode;
    /**
     * lastLabelY and lastOnLeft carry the previous slice's final label position into the next
     * drawIndicator call.
     */
    protected float lastLabelY;
    protected boolean lastOnLeft;
    /**
     * Minimum vertical gap between consecutive labels on the same side.
     */
    protected float labelSpacing;

    public IndicatorPieChartView(Context context) {
        super(context);
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs) {
        paint.setStyle(Paint.Style.FILL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorPieChartView);
        spaceHorizontal = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_space_horizontal, 0);
        spaceVertical = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_space_vertical, 0);
        onlyDrawTopHalf = typedArray.getBoolean(R.styleable.IndicatorPieChartView_ipcv_onlyDrawTopHalf, false);
        float strokeWidth = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_stroke_width, ScreenAdapter.dpToPx(0.6f));
        indicatorShiftX = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_indicator_shiftX, ScreenAdapter.dpToPx(10f));
        indicatorShiftY = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_indicator_shiftY, ScreenAdapter.dpToPx(10f));
        indicatorLength = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_indicator_length, ScreenAdapter.dpToPx(40f));
        int fontSize = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_text_size, ScreenAdapter.spToPx(11f));
        textIndicatorSpace = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_text_indicatorSpace, ScreenAdapter.dpToPx(5f));
        textColor = typedArray.getColor(R.styleable.IndicatorPieChartView_ipcv_text_color, 0xA0FFFFFF);

        maskCircleMargin = typedArray.getDimensionPixelSize(R.styleable.IndicatorPieChartView_ipcv_maskCircle_margin, UNSET_MASK_MARGIN);
        typedArray.recycle();

        paint.setStrokeWidth(strokeWidth);

        // 真实的和正常钟表一样，从上面开始，顺时针，所以-90
        baseStartAngle = onlyDrawTopHalf ? -180 : -90;
        // Half mode sweeps 180 degrees starting at -180 (the left of the circle), so the slices
        // cover only the upper half.
        totalSweep = onlyDrawTopHalf ? 180 : 360;

        paint.setTextSize(fontSize);

        // The width of one sample character plus the text gap is used as the vertical spacing
        // needed between two labels.
        labelSpacing = paint.measureText("\u6b63") + textIndicatorSpace;

        // DST_OUT clears the layer wherever the source is drawn, which lets a plain circle erase
        // the pie's centre.
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    }

    public IndicatorPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDataChanged() {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }
        // Reset before summing so a new data set does not add to the old total.
        totalValue = 0;
        for (BaseChartDataModel baseChartDataModel : data) {
            totalValue += baseChartDataModel.getValue();
        }

    }

    @Override
    public void drawContent(Canvas canvas) {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        // The offscreen layer confines the DST_OUT erase to the slices, leaving whatever is behind
        // the view untouched.
        int saveLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        chartRect.set(spaceHorizontal,
                spaceVertical,
                viewWidth - spaceHorizontal,
                viewHeight - spaceVertical);
        if (onlyDrawTopHalf) {
            // Growing the rect downward by a full view height lets the upper half of the resulting
            // circle fill the visible area in half mode.
            chartRect.bottom += viewHeight;
        }
        ViewUtils.makeSquare(chartRect);
        float radius = chartRect.width() / 2f;

        startAngle = baseStartAngle;
        int size = data.size();
        for (int index = 0; index < size; index++) {

            BaseChartDataModel item = data.get(index);
            // Example: values 1 and 3 give a total of 4, so a full chart gives sweeps of 90 and
            // 270 degrees, and the first slice runs from -90 (top) to 0.
            sweepAngle = totalSweep * item.getValue() / totalValue;

            drawSlice(canvas, sweepAngle, item.getColor());

            drawIndicator(canvas, sweepAngle, radius, item, index);

            // Advanced only after both draws, because drawSlice and drawIndicator read startAngle
            // for the current slice.
            startAngle += sweepAngle;

        }

        if (maskCircleMargin != UNSET_MASK_MARGIN) {
            paint.setXfermode(maskXfermode);
            paint.setColor(Color.BLACK);
            // The hole's radius is radius minus the margin, so the visible ring is exactly
            // maskCircleMargin thick.
            canvas.drawCircle(chartRect.centerX(), chartRect.centerY(), radius - maskCircleMargin, paint);
            paint.setXfermode(null);
        }

        // Restoring composites the layer, slices minus the hole, back onto the view.
        canvas.restoreToCount(saveLayer);

    }

    protected void drawSlice(Canvas canvas, float sweepAngle, int color) {

        paint.setColor(color);
        // useCenter true closes each arc through the centre into a wedge.
        canvas.drawArc(chartRect, startAngle, sweepAngle, true, paint);
    }

    protected void drawIndicator(Canvas canvas, float sweepAngle, float radius, BaseChartDataModel model, int index) {

        // Angles are in degrees clockwise from three o'clock with y growing downward, so midAngle
        // -90 gives px = centerX and py = centerY - radius; that point counts as left and top
        // because the comparisons use <=.
        float midAngle = startAngle + sweepAngle / 2f;
        float centerX = chartRect.centerX();
        float px = (float) (centerX + radius * Math.cos(midAngle * Math.PI / 180));
        float centerY = chartRect.centerY();
        float py = (float) (centerY + radius * Math.sin(midAngle * Math.PI / 180));

        boolean atLeft = px <= centerX;
        boolean atTop = py <= centerY;

        float indicatorX;
        float labelLeftX;
        float rightX;
        float labelY;

        // On the left the horizontal segment extends leftward and the text starts at its far end;
        // on the right the text starts at the elbow and the segment extends rightward under it.
        if (atLeft) {
            indicatorX = px - indicatorShiftX;
            labelLeftX = indicatorX - indicatorLength;
            rightX = labelLeftX;
        } else {
            // dot right
            indicatorX = px + indicatorShiftX;
            rightX = indicatorX + indicatorLength;
            labelLeftX = indicatorX;
        }


        if (atTop) {
            labelY = py - indicatorShiftY;
        } else {
            labelY = py + indicatorShiftY;
        }

        // push the label away from the previous one on the same side when they would overlap
        if (index > 0
                && atLeft == lastOnLeft) {
            // Example with labelSpacing 20: the previous left label is at y 100 and this one at
            // 92, so diff is 12 and the label moves to 80. Left labels move up and right labels
            // move down, matching the direction in which clockwise slices advance on each side.
            float diff = labelSpacing - Math.abs(labelY - lastLabelY);
            if (diff > 0) {
                if (atLeft) {
                    labelY -= diff;
                } else {
                    labelY += diff;
                }
            }
        }

        // The adjusted position is stored so the next label is spaced from where this one was
        // actually drawn.
        lastOnLeft = atLeft;
        lastLabelY = labelY;

        paint.setColor(textColor);

        // An elbow line runs from the arc to the shifted point, followed by a horizontal shelf
        // that the text sits on.
        canvas.drawLine(px, py, indicatorX, labelY, paint);
        canvas.drawLine(indicatorX, labelY, rightX, labelY, paint);

        String label = model.getText();

        // Lines are still drawn for an empty label; only the text is skipped.
        if (TextUtils.isEmpty(label)) {
            return;
        }

        float textWidth = paint.measureText(label);

        // Keeps the text inside the view horizontally; the min is applied last, so text wider than
        // the view starts at a negative x.
        labelLeftX = Math.max(labelLeftX, 0);

        labelLeftX = Math.min(labelLeftX, viewWidth - textWidth);

        // The baseline sits textIndicatorSpace above the horizontal shelf.
        canvas.drawText(label, labelLeftX, labelY - textIndicatorSpace, paint);

    }

    @Override
    public int getHeightForWidth(int width) {
        if (onlyDrawTopHalf) {
            // Example: width 300, spaceHorizontal 20 and spaceVertical 10 give 10 + 260 / 2 = 140
            // in half mode, or 20 + 260 = 280 for the full circle.
            return spaceVertical + (width - spaceHorizontal - spaceHorizontal) / 2;
        } else {
            return 2 * spaceVertical + (width - spaceHorizontal - spaceHorizontal);
        }
    }
}
