/*
 * Draws a radar chart with concentric circles, one spoke per entry starting at the top and running
 * clockwise, a text label beyond each spoke tip, and one gradient-filled polygon of the entries'
 * values. onDataChanged computes the axis angles, splits long labels into two parts, caches their
 * text widths and builds the fill gradient. drawContent then draws circles, spokes, labels and
 * polygon from that state. drawLabel places each label above, below, left or right of its spoke
 * tip and keeps side labels within the view width.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.api.AppResources.StyleableRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.ui.widget.chart.model.RadarChartDataModel;

/**
 * 雷达图控件
 */
public class RadarChartView extends BaseCustomView<List<RadarChartDataModel>> {

    /**
     * Texts longer than this are cut here. The rest moves to the model's tempText and is drawn on
     * the second line, before the description.
     */
    private static final int MAX_TEXT_LENGTH = 8;
    /**
     * In degrees; -90 points the first axis straight up because screen y grows downward.
     */
    private static final int START_ANGLE = -90;

    private int calibrationStrokeColor;  // 刻度颜色

    private int maskStartColor;
    private int maskEndColor;

    private int textColor;
    private int descriptionColor;
    private Paint textPaint;
    private Paint maskPaint;
    private float lineHeight;
    private int circleMargin;
    /**
     * How far the spokes reach past the outermost circle.
     */
    private int exceedLength;
    private int calibrationCount;
    private int count;
    private final RectF rect = new RectF();
    private final Path polygonPath = new Path();
    private final List<Float> angles = new ArrayList<>();
    /**
     * Label widths keyed by string, cleared on each data change.
     */
    private final HashMap<String, Float> textWidthCache = new HashMap<>();

    public RadarChartView(Context context) {
        super(context);
    }

    /**
     * Measures with textPaint's current size and caches the result. Empty or null text returns 0
     * and is not cached.
     */
    private float measureTextWidth(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        float width = textPaint.measureText(text);

        textWidthCache.put(text, width);

        return width;
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs) {

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.RadarChartView);
        calibrationCount = ta.getInt(StyleableRes.RadarChartView_rcv_calibration_count, 4);
        calibrationStrokeColor = ta.getColor(StyleableRes.RadarChartView_rcv_calibration_strokeColor, 0x70ffffff);
        int calibrationStrokeWidth = ta.getDimensionPixelSize(StyleableRes.RadarChartView_rcv_calibration_strokeWidth, ScreenAdapter.dpToPx(0.5f));
        textColor = ta.getColor(StyleableRes.RadarChartView_rcv_text_color, 0xaaffffff);

        circleMargin = ta.getDimensionPixelSize(StyleableRes.RadarChartView_rcv_circle_margin, 0);

        exceedLength = ta.getDimensionPixelSize(StyleableRes.RadarChartView_rcv_calibration_exceedLength, ScreenAdapter.dpToPx(14));

        maskStartColor = ta.getColor(StyleableRes.RadarChartView_rcv_mask_start_color, 0xdd4ce8ff);
        maskEndColor = ta.getColor(StyleableRes.RadarChartView_rcv_mask_end_color, 0xdd59f8a4);

        final int textSize = ta.getDimensionPixelSize(StyleableRes.RadarChartView_rcv_tex_size, ScreenAdapter.spToPx(11));
        ta.recycle();

        paint.setStrokeWidth(calibrationStrokeWidth);
        paint.setColor(calibrationStrokeColor);
        paint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);


        descriptionColor = 0xff41ff9d;

        // Line spacing for the two-line labels is 1.2 times the text size.
        lineHeight = textSize * 1.2f;

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);

    }

    public RadarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDataChanged() {
        count = data.size();
        if (count == 0) {
            return;
        }

        angles.clear();
        textWidthCache.clear();

        // Float division spaces all axes evenly, including the gap between the last and first axis.
        float angle = 360f / count;

        for (int i = 0; i < count; i++) {
            angles.add(START_ANGLE + angle * i);

            RadarChartDataModel model = data.get(i);
            String s = model.getText();
            if (s != null && s.length() > MAX_TEXT_LENGTH) {
                model.setText(s.substring(0, MAX_TEXT_LENGTH));
                model.setTempText(s.substring(MAX_TEXT_LENGTH));
            }
            measureTextWidth(model.getText());
            measureTextWidth(model.getTempText());
            measureTextWidth(model.getDescription());

        }

        // The gradient runs from top to bottom over the inset area, using viewHeight as it is at
        // this call.
        Shader shader = new LinearGradient(
                circleMargin, circleMargin, circleMargin, viewHeight - circleMargin,
                maskStartColor, maskEndColor,
                Shader.TileMode.CLAMP);

        maskPaint.setShader(shader);
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        rect.set(circleMargin, circleMargin, viewWidth - circleMargin, viewHeight - circleMargin);

        float cx = rect.centerX();
        float cy = rect.centerY();
        float radius = Math.min(rect.width(), rect.height()) / 2f;

        float calibrationDelta = (radius - exceedLength) / calibrationCount;

        for (int i = 1; i <= calibrationCount; i++) {
            float r = calibrationDelta * i;
            canvas.drawCircle(cx, cy, r, paint);
        }

        float startX;
        float startY;

        // Labels are anchored just beyond the spoke tip, 5% of circleMargin further out.
        float textRadius = radius + circleMargin * 0.05f;
        startX = rect.centerX();
        startY = rect.centerY();

        polygonPath.reset();

        for (int i = 0; i < angles.size(); i++) {

            float angle = angles.get(i);
            RadarChartDataModel model = data.get(i);
            // 角度转弧度
            double radian = angle * Math.PI / 180.0;

            double calLineDeltaX = radius * Math.cos(radian);
            double calLineDeltaY = radius * Math.sin(radian);

            canvas.drawLine(startX, startY, (float) (startX + calLineDeltaX), (float) (startY + calLineDeltaY), paint);

            double textDeltaX = textRadius * Math.cos(radian);
            double textDeltaY = textRadius * Math.sin(radian);

            drawLabel(canvas,
                    (float) (startX + textDeltaX),
                    (float) (startY + textDeltaY), model.getText(), model.getDescription(), model.getTempText(), (int) angle);


            // Values are scaled to the outermost circle, and ratios above 1 are capped so no
            // vertex passes it.
            float ratio = model.getValue() / model.getMaxValue();
            if (ratio > 1) {
                ratio = 1;
            }
            float valueLen = (radius - exceedLength) * ratio;

            double valueDeltaX = valueLen * Math.cos(radian);
            double valueDeltaY = valueLen * Math.sin(radian);

            float valueX = (float) (startX + valueDeltaX);
            float valueY = (float) (startY + valueDeltaY);

            if (i == 0) {
                polygonPath.moveTo(valueX, valueY);
            } else {
                polygonPath.lineTo(valueX, valueY);
            }
        }

        polygonPath.close();

        // The polygon uses the gradient fill paint, while the circles and spokes used the shared
        // stroke paint.
        canvas.drawPath(polygonPath, maskPaint);

    }

    /**
     * Falls back to measuring, which also caches, for any string not measured in onDataChanged.
     */
    private float getCachedTextWidth(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        } else if (textWidthCache.containsKey(s)) {
            return textWidthCache.get(s);
        }

        return measureTextWidth(s);
    }

    /**
     * Lays out a label as the title on the first line, and the split text followed by the
     * description on the second. The angle is shifted by 90, so the top axis is 0 and values grow
     * clockwise to 360. With 5 axes this gives 0 at the top, 72 and 144 on the right, and 216 and
     * 288 on the left.
     */
    private void drawLabel(Canvas canvas, float originX, float originY, String title, String description, String split, int angle) {

        float remX = originX;

        angle += 90;

        float widthTitle = getCachedTextWidth(title);
        float widthDesc = getCachedTextWidth(description);
        float widthSplit = getCachedTextWidth(split);

        float widthTotal = widthDesc + widthSplit;

        if (isTopAxis(angle)) {
            // 顶部
            // title上移一行,居中,split和desc位于下一行,居中
            originY -= lineHeight;
            originX -= widthTitle * 0.5f;
            remX -= widthTotal * 0.5f;
        } else if (isBottomAxis(angle)) {
            // 底部
            originY += lineHeight * 0.8f;
            originX -= widthTitle * 0.5f;
            remX -= widthTotal * 0.5f;
        } else {
            //  两侧
            float delta = (widthTitle - widthTotal) * 0.5f;

            if (angle > 190) {
                // 左侧
                originX -= widthTitle;

                float overflow = 0;
                if (originX < 0) {
                    overflow = 0 - originX;
                    originX = 0;
                }

                remX = Math.max(remX + overflow - widthTotal - delta, 0);
            } else {
                // 右侧
                originX = Math.min(originX, getWidth() - widthTitle);
                remX = remX + (originX - remX) + delta;
                remX = Math.min(remX, getWidth() - widthTotal);
            }
        }

        textPaint.setColor(textColor);

        if (!TextUtils.isEmpty(title)) {
            canvas.drawText(title, originX, originY, textPaint);
            // The second line moves down only when a title was drawn.
            originY += lineHeight;
        }
        if (!TextUtils.isEmpty(split)) {
            canvas.drawText(split, remX, originY, textPaint);
            remX += getCachedTextWidth(split);
        }
        if (!TextUtils.isEmpty(description)) {
            // Only the description uses descriptionColor; textColor is set again at the start of
            // the next label.
            textPaint.setColor(descriptionColor);
            canvas.drawText(description, remX, originY, textPaint);
        }

    }

    /**
     * Bottom axis: within 10 degrees of 180 on the shifted scale.
     */
    private boolean isBottomAxis(int angle) {
        return angle >= 170 && angle <= 190;
    }

    /**
     * Top axis: within 10 degrees of 0 or 360 on the shifted scale.
     */
    private boolean isTopAxis(int angle) {
        return angle >= 350 || angle < 10;
    }

}
