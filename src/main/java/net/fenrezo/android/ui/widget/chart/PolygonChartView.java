/*
 * Draws a radar-style chart centered in the view: one axis per data entry, a ring grid with
 * spokes, a label at each axis tip, and one filled translucent polygon per series whose vertices
 * grow outward as an animation runs. onDataChanged derives the value scale, pads the data to at
 * least three axes, prepares one path and one color per series and restarts the animation. The
 * timer then updates animProgress and invalidates the view. Each drawContent moves the origin to
 * the center and draws grid, labels, polygons, points and tag in that order. A touch selects the
 * axis point nearest to the finger and shows its last series value in a rounded tag beside it.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.api.AppResources.StyleableRes;
import app.editor.latex.AnimatedValueTimer;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.MathUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.TextFormatUtils;
import net.fenrezo.android.common.tools.ViewUtils;
import net.fenrezo.android.ui.widget.chart.axis.ChartUtils;
import net.fenrezo.android.ui.widget.chart.model.ArrayChartDataModel;

public class PolygonChartView extends BaseCustomView<List<ArrayChartDataModel>> {

    private static final int MIN_COUNT = 3;      // 最少态势图数据为3,如果数据小于3,会补全为3

    public static final int STROKE_WIDTH = ScreenAdapter.dpToPx(2);
    public static final int TAG_HEIGHT = ScreenAdapter.dpToPx(20);    // 标签高度
    public static final int TAG_PADDING = ScreenAdapter.dpToPx(12);     // 标签内边距
    public static final int TAG_CORNER_RADIUS = ScreenAdapter.dpToPx(10);     // 标签圆角半径

    public static final int POINT_STROKE_WIDTH = ScreenAdapter.dpToPx(2);

    public static final int POINT_COLOR = 0xddffffff;
    public static final int SHADOW_COLOR = 0x22000000;
    public static final int SHADOW_OFFSET_POINT = ScreenAdapter.dpToPx(0.5f);
    public static final int SHADOW_OFFSET_TAG = ScreenAdapter.dpToPx(1);

    /**
     * Alpha out of 255 given to every series fill color in initData, so overlapping polygons show
     * through one another.
     */
    public static final int ALPHA_DEFAULT = 120;

    private int textColor;
    private float textSize;         // 文字大小
    private int textChartMargin;        // 标签和图表之间距离

    private int calibrationStrokeWidth;
    private int calibrationColor;
    private int calibrationCount;

    private boolean isShowPoint;

    private int pointRadius;                        // 点半径

    /**
     * One path per series, indexed by position in the first entry's list, rebuilt on every frame
     * in drawPolygons.
     */
    private List<Path> polygonPaths;
    private List<Integer> polygonColors;
    /**
     * One point per axis that existed before padding, holding the last series' vertex in
     * center-origin canvas coordinates; the dots, the tag and touch hit-testing all read it.
     */
    private List<PointF> points;

    private float textHeight;
    private double startAngle;
    private double angleStep;
    /**
     * Value that maps to the outer ring; Float.MIN_VALUE marks it as unset so that computeMaxValue
     * derives it from the data.
     */
    private float maxValue;


    private String suffixText;
    private float suffixWidth;


    private float radius;
    /**
     * outerRadius is half the smaller view side and places the labels; radius is what remains for
     * the grid once label height and margin are taken off.
     */
    private float outerRadius;

    private Path polygonPath;
    private Path spokePath;
    private int dataCount;


    private float calibrationStep;
    private AnimatedValueTimer animator;
    /**
     * Animation progress in [0, 1]; it caps each vertex's fraction of the radius, so the polygons
     * grow outward from the center.
     */
    private float animProgress;

    public PolygonChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds one path per series by walking the axes in order, then fills each path with its
     * translucent color. For axis d and series i, the vertex lies at angle startAngle +
     * d*angleStep and at radius*min(value/maxValue, animProgress). For example, value 30 with
     * maxValue 60 at progress 0.3 lands at 0.3*radius. The last series' vertex on each real axis
     * is stored in points, which later draws in the same frame read.
     */
    private void drawPolygons(Canvas canvas) {
        ChartUtils.resetPaths(polygonPaths);
        for (int d = 0; d < dataCount; d++) {
            List<ArrayChartDataModel.ChartModel> chartModels = data.get(d).getList();
            if (CollectionUtil2.isEmpty(chartModels)) {
                continue;
            }
            final int itemCount = chartModels.size();
            for (int i = 0; i < itemCount; i++) {
                // Series i always uses path i, so no entry's list may be longer than the first
                // entry's list, which sized polygonPaths in initData.
                Path path = polygonPaths.get(i);
                double angle = startAngle + angleStep * d;

                ArrayChartDataModel.ChartModel model = chartModels.get(i);

                float percent = model.getValue() / maxValue;


                float x = (float) (radius * Math.cos(angle));
                float y = (float) (radius * Math.sin(angle));

                percent = percent > animProgress ? animProgress : percent;
                x = x * percent;
                y = y * percent;

                // Only the last series gets dots and a tag. selectedColor ends up as the color of
                // the last series on the last axis that reaches this code.
                if (i == itemCount - 1) {
                    // 最后一个
                    if (d < points.size()) {
                        points.get(d).set(x, y);
                        this.selectedColor = model.getColor();
                    }
                }

                if (d == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }

            }
        }
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < polygonPaths.size(); i++) {
            Path path = polygonPaths.get(i);
            // Closing joins the last axis back to axis 0.
            path.close();
            paint.setColor(polygonColors.get(i));
            canvas.drawPath(path, paint);
        }
    }

    private String tagText = "";

    private RectF tagRect;
    private Rect tagTextBounds;
    private float tagTextSize;      // 标签文字大小
    private int tagTextColor;

    /**
     * Draws a rounded pill beside the selected point, showing the formatted value followed by the
     * suffix. It needs the points set by drawPolygons in the same frame, and the tagText and
     * tagTextBounds prepared by selectNearestPoint.
     */
    private void drawTag(Canvas canvas) {
        if (TextUtils.isEmpty(tagText)) {
            return;
        }
        if (selectedIndex < 0) {
            return;
        }
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }
        if (CollectionUtil2.isEmpty(points)) {
            return;
        }
        if (selectedIndex >= points.size()) {
            return;
        }
        PointF pointF = points.get(selectedIndex);

        float x;
        // For points in the first half of the axes, the pill starts just right of the dot.
        // Otherwise it ends just left of it. Its width is the text width plus the suffix width
        // plus padding on both sides.
        if (isLeftSide) {
            x = pointF.x + pointRadius + STROKE_WIDTH;
        } else {
            x = pointF.x - pointRadius - STROKE_WIDTH - suffixWidth - tagTextBounds.width() - TAG_PADDING * 2;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);

        paint.setShadowLayer(5f, SHADOW_OFFSET_TAG, SHADOW_OFFSET_TAG, SHADOW_COLOR);

        tagRect.set(x, pointF.y - TAG_HEIGHT / 2, x + suffixWidth + tagTextBounds.width() + TAG_PADDING * 2,
                pointF.y + TAG_HEIGHT / 2);

        canvas.drawRoundRect(tagRect, TAG_CORNER_RADIUS, TAG_CORNER_RADIUS, paint);

        paint.clearShadowLayer();

        paint.setColor(tagTextColor);
        paint.setTextSize(tagTextSize);
        // Text alignment is CENTER (set in drawLabels on each frame), so x is the middle of the
        // pill. The baseline sits half the text-bounds height below the point.
        canvas.drawText(
                tagText + suffixText,
                x + TAG_PADDING + (tagTextBounds.width() + suffixWidth) / 2,
                pointF.y + tagTextBounds.height() / 2,
                paint);
    }

    /**
     * Each dot is a white disc with a soft shadow, then a smaller disc in selectedColor on top of
     * it, which leaves a white ring of POINT_STROKE_WIDTH. The shadow is cleared first, so only
     * the outer disc casts one.
     */
    private void drawPoints(Canvas canvas) {
        if (!isShowPoint) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(4f, SHADOW_OFFSET_POINT, SHADOW_OFFSET_POINT, SHADOW_COLOR);
        for (PointF p : points) {
            paint.setColor(POINT_COLOR);
            canvas.drawCircle(p.x, p.y, pointRadius, paint);
        }
        paint.clearShadowLayer();
        // 前景
        for (PointF p : points) {
            paint.setColor(selectedColor);
            canvas.drawCircle(p.x, p.y, pointRadius - POINT_STROKE_WIDTH, paint);
        }

    }

    /**
     * Centers each label at outerRadius along its axis. The baseline is lowered by 30% of the text
     * height to roughly center the glyphs on the tip. It is then clamped so the top label keeps
     * 0.9 text heights below the -outerRadius edge and the bottom label's descent stays within
     * outerRadius.
     */
    private void drawLabels(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);

        final float descent = textHeight * 0.3f;
        final float outLimit = outerRadius - descent;
        final float inLimit = -outerRadius + textHeight * 0.9f;

        for (int i = 0; i < dataCount; i++) {

            String label = data.get(i).getText();
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            double angle = startAngle + angleStep * i;
            double x = outerRadius * Math.cos(angle);
            double y = TextFormatUtils.clamp((float) (outerRadius * Math.sin(angle)) + descent, inLimit, outLimit);

            canvas.drawText(label, (float) x, (float) y, paint);
        }
    }

    /**
     * Must run first in drawContent, because it moves the origin to the view center, which every
     * later draw and the stored points assume. With calibrationCount 6 and radius 100 the step is
     * 20, giving rings at 0, 20, … 100, so calibrationCount must be at least 2 for the step to be
     * finite.
     */
    private void setupCanvas(Canvas canvas) {
        canvas.translate(viewWidth / 2, viewHeight / 2);
        outerRadius = Math.min(viewWidth, viewHeight) * 0.5F;
        radius = outerRadius - textChartMargin - textHeight;
        calibrationStep = radius / (calibrationCount - 1);


        // With four axes the first axis points right (0 rad) instead of up (-90°). The square has
        // the same corners either way, but each label shifts by one position.
        startAngle = dataCount == 4 ? 0 : Math.toRadians(-90);

    }

    /**
     * Restarts the grow-in animation from an empty chart each time the data is set.
     */
    @Override
    public void onReady() {
        super.onReady();
        animProgress = 0f;
        animator.startPeriodic(50, 20);
    }

    /**
     * Draws calibrationCount concentric polygons with one vertex per axis; ring 0 has radius 0 and
     * collapses to the center. Spokes from the center to each outer vertex are drawn only during
     * the last ring, once per axis.
     */
    private void drawGrid(Canvas canvas) {
        paint.setColor(calibrationColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(calibrationStrokeWidth);

        for (int i = 0; i < calibrationCount; i++) {
            float r = calibrationStep * i;

            polygonPath.reset();

            for (int j = 0; j < dataCount; j++) {
                double angle = startAngle + angleStep * j;
                float x = (float) (r * Math.cos(angle));
                float y = (float) (r * Math.sin(angle));

                if (j == 0) {
                    polygonPath.moveTo(x, y);
                } else {
                    polygonPath.lineTo(x, y);
                }

                if (i == calibrationCount - 1) {
                    spokePath.reset();
                    spokePath.moveTo(0, 0);
                    spokePath.lineTo(x, y);
                    canvas.drawPath(spokePath, paint);
                }
            }

            polygonPath.close();
            canvas.drawPath(polygonPath, paint);
        }
    }

    @Override
    public void onDataChanged() {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }
        selectedIndex = -1;
        computeMaxValue();
        initData();
        onReady();
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        setupCanvas(canvas);

        drawGrid(canvas);

        drawLabels(canvas);

        drawPolygons(canvas);

        drawPoints(canvas);

        drawTag(canvas);

        paint.clearShadowLayer();

    }

    /**
     * The suffix is measured at the tag text size because it is drawn inside the tag after the
     * value.
     */
    private void measureSuffix() {
        if (TextUtils.isEmpty(suffixText)) {
            suffixWidth = 0;
        } else {
            paint.setTextSize(tagTextSize);
            suffixWidth = paint.measureText(suffixText);
        }
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.PolygonChartView);
        textColor = ta.getColor(StyleableRes.PolygonChartView_pcv_textColor, 0xff757575);
        textSize = ta.getDimensionPixelSize(StyleableRes.PolygonChartView_pcv_textSize, ScreenAdapter.spToPx(13));
        textChartMargin = ta.getDimensionPixelSize(StyleableRes.PolygonChartView_pcv_textChartMargin, ScreenAdapter.dpToPx(4));

        calibrationStrokeWidth = ta.getDimensionPixelSize(StyleableRes.PolygonChartView_pcv_calibrationStrokeWidth, ScreenAdapter.dpToPx(0.6f));
        calibrationColor = ta.getColor(StyleableRes.PolygonChartView_pcv_calibrationColor, 0xffdedede);
        calibrationCount = ta.getInt(StyleableRes.PolygonChartView_pcv_calibrationCount, 6);

        isShowPoint = ta.getBoolean(StyleableRes.PolygonChartView_pcv_isShowPoint, true);

        // A Float.MIN_VALUE default leaves the scale unset, so computeMaxValue derives it from the
        // data.
        maxValue = ta.getFloat(StyleableRes.PolygonChartView_pcv_calibrationMaxValue, Float.MIN_VALUE);

        pointRadius = ta.getDimensionPixelSize(StyleableRes.PolygonChartView_pcv_pointRadius, ScreenAdapter.dpToPx(6));

        tagTextSize = ta.getDimensionPixelSize(StyleableRes.PolygonChartView_pcv_tagTextSize, ScreenAdapter.spToPx(12));
        tagTextColor = ta.getColor(StyleableRes.PolygonChartView_pcv_tagTextColor, Color.WHITE);

        suffixText = ta.getString(StyleableRes.PolygonChartView_pvc_suffixString);

        ta.recycle();

        if (suffixText == null) {
            suffixText = "";
        }
        measureSuffix();

        tagRect = new RectF(0, 0, 0, 0);

        tagTextBounds = new Rect(0, 0, 0, 0);

        polygonPath = new Path();
        spokePath = new Path();

        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // textHeight, from ascent to descent, reserves label space in setupCanvas and also
        // positions the labels.
        textHeight = fm.descent - fm.ascent;
        paint.setTextAlign(Paint.Align.CENTER);

        animator = new AnimatedValueTimer() {
            @Override
            protected void applyValue(float animatedValue) {
                animProgress = animatedValue;
                if (animProgress < 0) {
                    animProgress = 0;
                }
                if (animProgress > 1) {
                    animProgress = 1;
                }
                postInvalidate();
            }
        };
        animator.setStep(0.02f);
        animator.setCurrent(0);
        animator.setTarget(1f);


        polygonPaths = new ArrayList<>(2);
        polygonColors = new ArrayList<>(2);

        // Returning false leaves the event to other handlers. Selection runs on every touch event,
        // including moves.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectNearestPoint(event.getX(), event.getY());
                return false;
            }
        });
    }

    private int selectedColor;

    /**
     * Runs only while the scale is unset. It takes the largest value across all entries and series
     * and replaces it with the last tick ChartUtils generates for calibrationCount. Once set,
     * maxValue stays above the sentinel, so later data changes keep the same scale.
     */
    private void computeMaxValue() {
        if (maxValue <= Float.MIN_VALUE) {
            for (ArrayChartDataModel item : data) {
                for (ArrayChartDataModel.ChartModel model : item.getList()) {
                    if (model.getValue() > maxValue) {
                        maxValue = model.getValue();
                    }
                }
            }
            List<Integer> ticks = ChartUtils.generateTicks(calibrationCount, maxValue);
            maxValue = ticks.get(ticks.size() - 1);
        }
    }


    /**
     * Creates one point per supplied entry before padding. It then appends entries sized by the
     * first entry's list until there are MIN_COUNT axes, so two entries become three axes but only
     * two points. angleStep splits the circle evenly; for example, 5 axes give 72°. Paths and fill
     * colors follow the first entry's series.
     */
    private void initData() {

        ArrayChartDataModel dModel = data.get(0);
        final int limit = dModel.getList().size();

        dataCount = data.size();

        // 初始化断面个数
        points = new ArrayList<>(dataCount);
        for (int i = 0; i < dataCount; i++) {
            points.add(new PointF(0, 0));
        }

        while (data.size() < MIN_COUNT) {
            ArrayChartDataModel d = new ArrayChartDataModel(limit);
            data.add(d);
        }

        dataCount = data.size();
        angleStep = Math.toRadians(360f / dataCount);
        //初始化颜色
        final List<ArrayChartDataModel.ChartModel> models = data.get(0).getList();

        polygonPaths.clear();
        polygonColors.clear();
        for (int i = 0; i < models.size(); i++) {
            polygonPaths.add(new Path());
            polygonColors.add(ViewUtils.withAlpha(models.get(i).getColor(), ALPHA_DEFAULT));
        }
    }

    private boolean isLeftSide;

    private int selectedIndex = -1;

    /**
     * Picks the point nearest to the touch by squared distance. Points are in center-origin
     * coordinates, so half the view size is added back to match the touch coordinates. Only a
     * change of selection updates the tag state and redraws.
     */
    private void selectNearestPoint(float x, float y) {
        if (CollectionUtil2.isEmpty(points)) {
            return;
        }
        if (CollectionUtil2.isEmpty(data)) {
            return;
        }

        float transX = viewWidth * 0.5F;
        float transY = viewHeight * 0.5F;
        float minDistance = Integer.MAX_VALUE;
        int index = -1;

        for (int i = 0; i < points.size(); i++) {
            float newDistance = MathUtil.distanceSquared(points.get(i).x + transX, points.get(i).y + transY, x, y);
            if (newDistance < minDistance) {
                minDistance = newDistance;
                index = i;
            }
        }

        if (index >= 0 && index != selectedIndex) {
            selectedIndex = index;
            // Indices up to half the axis count get the tag on their right side. With 5 axes, for
            // example, floor(2.5) is 2, so indices 0 to 2 go right and 3 and 4 go left.
            isLeftSide = selectedIndex <= Math.floor(dataCount * 0.5f);

            ArrayChartDataModel dataModel = data.get(selectedIndex);
            List<ArrayChartDataModel.ChartModel> list = dataModel.getList();
            if (CollectionUtil2.isEmpty(list)) {
                tagText = "";
                tagTextBounds.set(0, 0, 0, 0);
            } else {
                // The tag shows the value of the last series, the same series whose vertex carries
                // the dot.
                ArrayChartDataModel.ChartModel model = list.get(list.size() - 1);

                tagText = TextFormatUtils.formatFloat(model.getValue());
                paint.setTextSize(tagTextSize);
                // Bounds are measured at the tag text size so that drawTag can size the pill.
                paint.getTextBounds(tagText, 0, tagText.length(), tagTextBounds);

            }

            invalidate();
        }

    }


    @Override
    public int getHeightForWidth(int width) {
        return ScreenAdapter.dpToPx(200);
    }
}
