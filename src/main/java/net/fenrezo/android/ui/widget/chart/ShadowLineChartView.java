/*
 * Draws a line chart with horizontal reference lines labelled from a vertical symbol list, a
 * polyline of data values with a gradient fill beneath it, and a dot bitmap plus value tag over
 * one selected point. onDataChanged caches label widths, the maximum value and the plot height.
 * drawContent then runs drawAxes, drawCurve and drawSelectedTag in that order, all sharing one
 * Paint. drawCurve writes each point's screen position into pointPositions, which drawSelectedTag
 * reads, so the curve must be drawn before the tag. Touches map an x position to the nearest data
 * index and redraw when the selection changes.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;

import app.api.AppResources;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.model.TinyChartDataModel;

public class ShadowLineChartView extends BaseCustomView<TinyChartDataModel> {

    private final int axisColor = 0xffd3d8e0;
    private final int lineColor = 0xfffeb444;
    private final int labelColor = 0xff6c7078;

    private final int endPadding = ScreenAdapter.dpToPx(32.0f);
    private final int tagGap = ScreenAdapter.dpToPx(3.0f);
    private final int tagTextGap = ScreenAdapter.dpToPx(1.0f);
    private final int halfEndPadding = endPadding / 2;//曲线与结束平行线的间距
    private final int topPadding = ScreenAdapter.dpToPx(30.0f);
    private final int leftPadding = ScreenAdapter.dpToPx(38.0f);//Y轴数字和x轴文字与最左侧的间距
    private final int labelGap = ScreenAdapter.dpToPx(8.0f);//两边间距
    private final int stepHeight = ScreenAdapter.dpToPx(36.0f);// 每一段的高度
    private final int xLabelOffset = ScreenAdapter.dpToPx(20.0f);//X轴文字和曲线点的间距
    private final int lineStrokeWidth = ScreenAdapter.dpToPx(2.0f);
    private final int gradientAlphaColor = 0x99feb444;
    private final int baseOffset = 0;
    private final int labelBaseline = ScreenAdapter.spToPx(4.5f); // 所有文字对齐的基线

    private final Path curvePath = new Path();
    /**
     * Vertical gradient that fades from gradientAlphaColor at the top of the view to transparent
     * at the bottom reference line. onDataChanged sets it to null so drawContent rebuilds it with
     * the new plot height.
     */
    private LinearGradient fillGradient;
    private final SparseArray<Float> textWidths = new SparseArray<>();
    /**
     * Per-index screen coordinates, rewritten on every drawCurve pass and read by drawSelectedTag
     * to place the marker.
     */
    private final SparseArray<PointF> pointPositions = new SparseArray<>();

    private Bitmap dotBitmap;
    private Bitmap tagBitmap;

    /**
     * Reset to the last point whenever data changes, then moved by touches.
     */
    private int selectedIndex;
    private float maxValue;
    private float plotHeight;// 标准线的高度  在数字底线和最高的数字线之间

    public ShadowLineChartView(Context context) {
        super(context);
    }


    public ShadowLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initAttrs(Context context, AttributeSet attrs) {
        paint.setTextSize(ScreenAdapter.spToPx(12.0f));

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.ShadowLineChartView);
        Drawable dotDrawable = a.getDrawable(AppResources.StyleableRes.ShadowLineChartView_slcv_tag_dot_res);
        Drawable tagDrawable = a.getDrawable(AppResources.StyleableRes.ShadowLineChartView_slcv_tag_rect_res);

        a.recycle();

        if (dotDrawable != null) {
            BitmapDrawable dotBitmapDrawable = (BitmapDrawable) dotDrawable;
            dotBitmap = dotBitmapDrawable.getBitmap();
        }

        if (tagDrawable != null) {
            BitmapDrawable tagBitmapDrawable = (BitmapDrawable) tagDrawable;
            tagBitmap = tagBitmapDrawable.getBitmap();
        }

        // Returning false leaves the event unconsumed; every touch event that reaches here,
        // including moves, re-evaluates the selection.
        setOnTouchListener((v, event) -> {
            selectNearestIndex(event.getX());
            return false;
        });
    }


    /**
     * Rounds the touch offset to the nearest point. With leftPadding 100, pieceW 50 and touchX
     * 180, xOffset is 80, the quotient 1 and the remainder 30 exceeds 25, so index 2 is chosen.
     * Touches left of leftPadding pick index 0. The view redraws only when the index actually
     * changes.
     */
    private void selectNearestIndex(float touchX) {
        if (data == null) {
            return;
        }
        final float pieceW = getDistancePerData();
        int selectIndex;

        if (touchX <= leftPadding) {
            selectIndex = 0;
        } else {
            float xOffset = touchX - leftPadding;
            selectIndex = (int) (xOffset / pieceW);
            // A remainder of exactly half a step rounds down.
            if (xOffset % pieceW > pieceW / 2.f) {
                selectIndex++;
            }
        }
        // 不超过最后一个点
        if (selectIndex > data.chartDataList.size() - 1) {
            selectIndex = data.chartDataList.size() - 1;
        }

        if (selectIndex != selectedIndex) {
            selectedIndex = selectIndex;
            invalidate();
        }
    }

    @Override
    public void onDataChanged() {
        textWidths.clear();
        if (!CollectionUtil2.isEmpty(data.chartDataList)) {
            pointPositions.clear();
            for (int i = 0; i < data.chartDataList.size(); i++) {
                // Widths are measured at the 12sp text size set in initAttrs and later used to
                // centre each x label on its point.
                textWidths.put(i, paint.measureText(data.chartDataList.get(i).text));
                pointPositions.put(i, new PointF());
            }
            selectedIndex = data.chartDataList.size() - 1;
        }

        // Reference lines are drawn top-down in list order, so the first symbol labels the top
        // line and also sets the value that maps to it.
        maxValue = data.verticalSymbolList.get(0);// 取第一个作为最大值
        // N symbols give N-1 gaps; for example, 5 symbols span 4 × 36dp = 144dp.
        plotHeight = (data.verticalSymbolList.size() - 1) * stepHeight;
        fillGradient = null;
    }


    @Override
    public void drawContent(Canvas canvas) {
        if (data == null) {
            return;
        }
        if (fillGradient == null) {
            fillGradient = new LinearGradient(0, 0, 0, plotHeight + topPadding, gradientAlphaColor, 0x0, Shader.TileMode.CLAMP);
        }
        drawAxes(canvas);
        drawCurve(canvas);
        drawSelectedTag(canvas);
    }

    private void drawAxes(Canvas canvas) {
        paint.setStrokeWidth(0);
        int baseY = topPadding; //base
        paint.setTextAlign(Paint.Align.RIGHT);
        for (Integer value : data.verticalSymbolList) {
            paint.setColor(axisColor);
            // Each reference line runs from leftPadding to halfEndPadding short of the right edge,
            // matching the horizontal span of the points.
            canvas.drawLine(leftPadding, baseY, viewWidth - halfEndPadding, baseY, paint);
            paint.setColor(labelColor);
            //文字
            canvas.drawText(value + "", leftPadding - labelGap, labelBaseline + baseY, paint);
            baseY += stepHeight;
        }

        if (CollectionUtil2.isEmpty(data.chartDataList)) {
            return;
        }

        // After the loop, baseY sits one step below the last line, so subtracting stepHeight
        // returns to the bottom line before offsetting the labels below it.
        float labelY = baseY - stepHeight + xLabelOffset;
        float pieceW = getDistancePerData();
        float x = leftPadding;
        paint.setColor(labelColor);
        paint.setTextAlign(Paint.Align.LEFT);
        int index = 0;
        for (TinyChartDataModel.ChartDataModel chartDataModel : data.chartDataList) {
            float textW = textWidths.get(index).floatValue();
            canvas.drawText(chartDataModel.text, x - textW / 2, labelY, paint);
            x += pieceW;
            index++;
        }
    }


    private void drawCurve(Canvas canvas) {
        if (CollectionUtil2.isEmpty(data.chartDataList)) {
            return;
        }
        float pieceW = getDistancePerData();
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineStrokeWidth);
        curvePath.reset();
        // The fill outline starts at x = 0 on the bottom line, rises to the first point, follows
        // every point, then drops back to the bottom line at the last x, and close() returns it to
        // the start.
        curvePath.moveTo(0, baseOffset + plotHeight + topPadding);
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < data.chartDataList.size(); i++) {
            TinyChartDataModel.ChartDataModel ent = data.chartDataList.get(i);
            float x = i == 0 ? leftPadding : leftPadding + i * pieceW;
            // Values are clamped to the 0..1 range of maxValue. A value of 30 with a maximum of 60
            // gives ratio 0.5, which places the point halfway between topPadding and the bottom
            // line.
            float ratio = ent.value / maxValue;// ratio :1=maxValue
            if (ratio < 0) {
                ratio = 0;
            }
            if (ratio > 1) {
                ratio = 1;
            }
            float y = plotHeight * (1 - ratio) + topPadding;
            curvePath.lineTo(x, y);
            if (i >= data.chartDataList.size() - 1) {
                curvePath.lineTo(x, baseOffset + plotHeight + topPadding);
            }
            //draw line
            if (i > 0) {
                // The stroked segments are drawn separately from the filled path so the line keeps
                // lineColor, while the fill takes the shader.
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;

            pointPositions.get(i).x = lastX;
            pointPositions.get(i).y = lastY;
        }
        curvePath.close();
        // The shader overrides the paint colour for the fill. It is cleared afterwards so that
        // later text and bitmaps are not drawn with the gradient.
        paint.setShader(fillGradient);
        canvas.drawPath(curvePath, paint);
        paint.setShader(null);
    }

    private void drawSelectedTag(Canvas canvas) {
        // Nothing is drawn unless both styled drawables were supplied.
        if (dotBitmap == null || tagBitmap == null) {
            return;
        }
        if (CollectionUtil2.isEmpty(data.chartDataList)) {
            return;
        }
        PointF pos = pointPositions.get(selectedIndex);
        drawBitmapAt(canvas, dotBitmap, pos, 0);
        // The tag is centred one dot height plus tagGap above the point, stacking it over the dot.
        float tagOffsetY = dotBitmap.getHeight() + tagGap;
        drawBitmapAt(canvas, tagBitmap, pos, tagOffsetY);
        String text = String.valueOf(data.chartDataList.get(selectedIndex).value);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The value text baseline sits one dot height plus tagTextGap above the point.
        canvas.drawText(text, pos.x, pos.y - dotBitmap.getHeight() - tagTextGap, paint);
    }

    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, PointF pos, float offsetY) {
        // The bitmap is centred horizontally on pos.x and vertically on pos.y minus offsetY.
        canvas.drawBitmap(bitmap, pos.x - bitmap.getWidth() * .5f, pos.y - offsetY - bitmap.getHeight() * .5f, paint);
    }

    /**
     * The inner width is split into size−1 gaps, so the first point lands on leftPadding and the
     * last on viewWidth minus halfEndPadding. With a width of 838px and 5 points, the spacing is
     * 209.5px.
     */
    private float getDistancePerData() {
        float innerWidth = (viewWidth - leftPadding - halfEndPadding) * 1.0f;
        return innerWidth / (data.chartDataList.size() - 1);
    }


    /**
     * The height is a fixed 235dp, whatever width is given.
     */
    @Override
    public int getHeightForWidth(int width) {
        return ScreenAdapter.dpToPx(235.0f);
    }

}
