/*
 * Draws a text view over a dark rounded rectangle with a small upward triangle on its top edge,
 * like a tooltip bubble whose arrow can be moved sideways. onMeasure records the rectangle below
 * the arrow's height, buildTriangle builds the arrow path at indicatorX, and onDraw paints both
 * before the text is drawn over them. The setPadding override adds the arrow's height to every top
 * padding, so text starts below the arrow.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.fenrezo.android.common.tools.ScreenAdapter;

/**
 * 指示器TextView
 */
public class IndicatorTextView extends AppCompatTextView {

    private Paint paint;

    /**
     * Bubble body in view coordinates, set in onMeasure to span the full width and run from the
     * arrow's height down to the bottom.
     */
    private final RectF bounds = new RectF();
    /**
     * Scratch copies reused each frame so that shifting by the scroll offset never changes the
     * base shapes.
     */
    private final RectF offsetBounds = new RectF();
    private final int cornerRadius = ScreenAdapter.dpToPx(10f);
    private int indicatorX = ScreenAdapter.dpToPx(20f);
    private final Path trianglePath = new Path();

    /**
     * Arrow size in raw pixels, not converted from dp like the other sizes.
     */
    public static final int TRIANGLE_HEIGHT = 20;
    public static final int TRIANGLE_HALF_WIDTH = 15;
    public static final int ARROW_PADDING = ScreenAdapter.dpToPx(5f);

    private final Path offsetTrianglePath = new Path();

    public IndicatorTextView(Context context) {
        super(context);
        init();
    }

    public IndicatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndicatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(0xFF333333);
        paint.setAntiAlias(true);

        buildTriangle();

        // Extra line spacing of 6dp; ScrollingMovementMethod lets long text scroll inside the
        // bubble.
        setLineSpacing(ScreenAdapter.dpToPx(6), 1);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Apex sits at (indicatorX, 0) and the base runs along y = TRIANGLE_HEIGHT, so with indicatorX
     * 60 the points are (60,0), (45,20) and (75,20), meeting the rectangle's top edge.
     */
    private void buildTriangle() {
        trianglePath.reset();
        trianglePath.moveTo(indicatorX, 0);
        trianglePath.lineTo(indicatorX - TRIANGLE_HALF_WIDTH, TRIANGLE_HEIGHT);
        trianglePath.lineTo(indicatorX + TRIANGLE_HALF_WIDTH, TRIANGLE_HEIGHT);
        trianglePath.close();

        // Goes through the override below, so the final top padding is ARROW_PADDING +
        // TRIANGLE_HEIGHT.
        setPadding(ARROW_PADDING, ARROW_PADDING, ARROW_PADDING, ARROW_PADDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Scrolling moves the canvas content, so the shapes are shifted down by scrollY to stay
        // fixed in the visible area while the text scrolls.
        offsetBounds.set(bounds);
        offsetBounds.offset(0, getScrollY());
        offsetTrianglePath.set(trianglePath);
        offsetTrianglePath.offset(0, getScrollY());

        canvas.drawRoundRect(offsetBounds, cornerRadius, cornerRadius, paint);
        canvas.drawPath(offsetTrianglePath, paint);

        canvas.restore();

        // Runs after the background is painted so the text lands on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        bounds.set(0, TRIANGLE_HEIGHT, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * 设置指示器X轴位置
     */
    public void setIndicatorX(int indicatorX) {
        // Rebuilds the path at the new x and redraws; the value is in pixels from the view's left
        // edge.
        this.indicatorX = indicatorX;
        buildTriangle();
        invalidate();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Every caller's top padding is raised by the arrow height, including calls from the
        // framework or layout attributes.
        super.setPadding(left, top + TRIANGLE_HEIGHT, right, bottom);
    }
}
