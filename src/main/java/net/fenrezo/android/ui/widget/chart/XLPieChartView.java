/*
 * Draws a pie or ring chart with a vertical legend to its right, both centred together inside the
 * padded content area. setData stores the entries and colors and sums the values. It then either
 * redraws or, if no diameter is known yet, lays out first. computeLayout turns the view size into
 * pie bounds and legend positions. onDraw walks the entries in insertion order, drawing each slice
 * and then its legend row. The shared Paint and the running startAngle and currentIndex fields
 * carry state from one step to the next.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import app.ui.res.lib.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;

public class XLPieChartView extends View {

    /**
     * The legend dot is centred half a radius in from the row origin, so the dot extends past
     * legendX on the left.
     */
    private static final int dotRadius = ScreenAdapter.dpToPx(5f);

    private static final int legendGap = ScreenAdapter.dpToPx(20f);

    private static final int legendPadding = ScreenAdapter.dpToPx(5f);

    private static final int dotOffset = dotRadius / 2;

    private final Paint paint = new Paint();

    private final float strokeWidth;

    private final int textColor;

    private final int decreaseRadius;

    private final boolean filled;

    private int diameter;

    private final RectF pieBounds;

    /**
     * LinkedHashMap keeps insertion order, so slices and legend rows follow the order in which the
     * caller put the entries.
     */
    private LinkedHashMap<String, Integer> data;

    private final int itemHeight;

    private final int textOffsetY;

    /**
     * This is measured from the label with the most characters, not the widest rendered label, and
     * feeds the legend's reserved width in computeLayout.
     */
    private int maxLabelWidth;

    private List<Integer> colors;

    private int colorCount;

    private int total;

    /**
     * This is reset on every draw and advanced by drawSlice, so each slice starts where the
     * previous one ended.
     */
    private float startAngle;

    /**
     * This is shared by onDraw, drawLegendEntry and the color lookup to know which entry is being
     * drawn.
     */
    private int currentIndex;

    private int pieOffsetX;

    private int legendX;

    private int legendTextX;

    private int legendSpacing;

    public XLPieChartView(Context context) {
        this(context, null, 0);
    }


    public XLPieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLPieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XLPieChartView);
        // A missing attribute yields -1, which the check below treats as a filled pie.
        strokeWidth = typedArray.getDimension(R.styleable.XLPieChartView_xlPieStrokeWidth, -1);
        textColor = typedArray.getColor(R.styleable.XLPieChartView_xlPieTextColor, Color.parseColor("#757575"));
        decreaseRadius = (int) typedArray.getDimension(R.styleable.XLPieChartView_xlPieDecreaseRadius, 0);

        float textSize = typedArray.getDimension(R.styleable.XLPieChartView_xlPieTextSize, ScreenAdapter.spToPx(10f));
        typedArray.recycle();

        // a positive stroke width draws rings instead of filled slices
        if (strokeWidth > 0) {
            filled = false;
            paint.setStrokeWidth(strokeWidth);
        } else {
            filled = true;
        }

        paint.setTextSize(textSize);
        diameter = 0;
        pieBounds = new RectF();

        // The advance width of "%" at the configured text size serves as the height of one legend
        // row, and the baseline sits at 80% of it.
        itemHeight = (int) paint.measureText("%");
        textOffsetY = (int) (itemHeight * 0.8f);
    }

    /**
     * The caller must supply at least one color, because colors are picked by index modulo
     * colorCount and wrap when there are more entries than colors.
     */
    public void setData(LinkedHashMap<String, Integer> data, List<Integer> colors) {
        this.data = data;
        this.colors = colors;
        this.colorCount = colors.size();

        computeTotal();

        // A diameter above zero means layout already ran, so only a redraw is needed. Because the
        // legend width is not recomputed on that path, a longer label does not widen the reserved
        // space until updateLayout is called.
        if (diameter > 0) {
            invalidate();
        } else {
            updateLayout();
        }
    }

    /**
     * diameter is cleared first so onDraw draws nothing until computeLayout has produced new
     * bounds.
     */
    public void updateLayout() {
        diameter = 0;
        if (getWidth() > 0) {
            computeLayout();
            invalidate();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the layout is computed once for the first
                    // global layout pass and not on every later one.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    computeLayout();
                    invalidate();
                }
            });
        }
    }

    /**
     * This reads data.size(), so setData must have run before it. All coordinates are relative to
     * the padded content area, matching the translate in onDraw.
     */
    private void computeLayout() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();

        int startLeft = legendGap + dotRadius + legendPadding + maxLabelWidth;

        // For example, with a 300x200 content area and startLeft 100, diameter is min(200, 200) =
        // 200. The combined width of 300 then gives pieOffsetX 0.
        diameter = Math.min(height, width - startLeft);

        if (!filled) {
            // In ring mode the stroke width is taken off the diameter, shrinking the circle the
            // stroke is drawn along.
            diameter -= strokeWidth;
        }

        // pie and legend together are centred horizontally
        int totalWidth = diameter + startLeft;
        pieOffsetX = (width - totalWidth) / 2;
        int pieOffsetY = (height - diameter) / 2;

        if (decreaseRadius != 0) {
            pieBounds.set(
                    pieOffsetX + decreaseRadius,
                    pieOffsetY + decreaseRadius,
                    pieOffsetX + diameter - decreaseRadius * 2,
                    height - pieOffsetY - decreaseRadius * 2);
        } else {
            pieBounds.set(pieOffsetX, pieOffsetY, pieOffsetX + diameter, height - pieOffsetY);
        }

        // The rows divide the height into equal gaps above, between and below them. For example,
        // height 100 with 3 rows of height 10 gives (100 - 30) / 4 = 17, so the rows start at y
        // 17, 44 and 71.
        legendSpacing = (height - data.size() * itemHeight) / (data.size() + 1);

        legendX = pieOffsetX + diameter + legendGap;
        legendTextX = legendX + dotRadius + legendPadding;
    }

    private void computeTotal() {
        total = 0;
        // Empty labels are skipped. With no non-empty label, max stays "" and the legend reserves
        // no label width.
        String max = "";
        for (Map.Entry<String, Integer> item : data.entrySet()) {
            total += item.getValue();

            String text = item.getKey();
            if (!TextUtils.isEmpty(text) && text.length() > max.length()) {
                max = text;
            }
        }

        maxLabelWidth = (int) paint.measureText(max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero diameter means layout has not completed, or updateLayout is waiting for it.
        if (diameter == 0) {
            return;
        }

        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        // Canvas angles run clockwise from the 3 o'clock position, so -90 starts the first slice
        // at 12 o'clock.
        startAngle = -90;
        currentIndex = 0;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (Map.Entry<String, Integer> item : data.entrySet()) {
            // The slice color is left on the paint so drawLegendEntry draws its dot in the same
            // color before switching to textColor. The next iteration sets the color again.
            paint.setColor(colors.get(currentIndex % colorCount));
            drawSlice(canvas, item.getValue());

            drawLegendEntry(canvas, item.getKey());

            currentIndex++;
        }
        canvas.restore();
    }

    /**
     * The style is set on every call because drawLegendEntry leaves the shared paint in FILL mode.
     */
    private void drawSlice(Canvas canvas, int value) {
        if (filled) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

        // Each slice's share of 360 degrees is its value over the total. For example, values 1 and
        // 3 give sweeps of 90 and 270.
        float sweepAngle = value * 360f / total;
        // The useCenter flag equals filled, so filled slices are drawn as wedges back to the
        // centre while rings draw only the arc.
        canvas.drawArc(pieBounds, startAngle, sweepAngle, filled, paint);
        startAngle += sweepAngle;
    }

    private void drawLegendEntry(Canvas canvas, String label) {
        paint.setStyle(Paint.Style.FILL);

        // Row i starts at spacing + i * (rowHeight + spacing), so the gap before the first row
        // equals the gap between rows.
        int offsetY = (itemHeight + legendSpacing) * currentIndex + legendSpacing;

        canvas.drawCircle(legendX + dotOffset, offsetY + dotOffset, dotRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(label, legendTextX, offsetY + textOffsetY, paint);
    }
}
