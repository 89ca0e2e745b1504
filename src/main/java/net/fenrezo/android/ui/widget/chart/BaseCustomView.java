/*
 * Base for custom chart views that defers data handling until the view has a measured width.
 * Subclasses read attributes in initAttrs from the constructor, react to new data in onDataChanged
 * and paint in drawContent, which onDraw calls with the canvas already shifted by the left and top
 * padding. setData stores data and, while no width is known, only marks it pending; onMeasure
 * computes the content size without padding and then replays the pending data.
 */
package net.fenrezo.android.ui.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseCustomView<T> extends View {

    /**
     * Returned by getHeightForWidth to ask for content as high as it is wide.
     */
    protected static final int AUTO_SIZE = -1;

    /**
     * Content size with padding removed; stays 0 until a measure pass finds a positive width.
     */
    protected int viewWidth;

    protected int viewHeight;

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected T data;

    protected boolean dataPending;

    public BaseCustomView(Context context) {
        this(context, null, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Subclass fields with initializers are not yet set when this runs.
        initAttrs(context, attrs);
    }


    public void setData(T data) {
        // Null is ignored and the previous data is kept.
        if (data == null) {
            return;
        }
        this.data = data;
        // Without a width onDataChanged would compute from no size, so the work is deferred to
        // onMeasure.
        if (viewWidth <= 0) {
            dataPending = true;
            return;
        }
        dataPending = false;
        onDataChanged();
        invalidate();
    }

    public abstract void onDataChanged();

    /**
     * 构造时读取自定义属性;
     *
     * @param context 上下文
     * @param attrs   属性参数
     */
    public abstract void initAttrs(Context context, AttributeSet attrs);

    public void onReady() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first successful measure.
        if (viewWidth <= 0) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        drawContent(canvas);
    }

    public abstract void drawContent(Canvas canvas);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Take the width just measured for this pass, and fall back to the spec size if it is 0.
        viewWidth = getMeasuredWidth();
        if (viewWidth <= 0) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (viewWidth <= 0) {
            return;
        }
        // A width of 300 with 10 px padding on each side gives viewWidth 280.
        viewWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && heightMeasureSpec != 0) {
            viewHeight = getMeasuredHeight();
            if (viewHeight <= 0) {
                viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
            viewHeight = viewHeight - getPaddingTop() - getPaddingBottom();
        } else {
            // When the height isn't exact, subclasses may derive it from the width; AUTO_SIZE
            // makes it square, so 280 px of content gets 280 px of height and the measured height
            // adds the vertical padding back.
            viewHeight = getHeightForWidth(viewWidth);
            if (viewHeight == AUTO_SIZE) {
                viewHeight = viewWidth;
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), viewHeight + getPaddingTop() + getPaddingBottom());
        }
        // data is non-null here because pending is set only after a non-null assignment, and
        // viewWidth is now positive, so setData goes on to onDataChanged and invalidate.
        if (dataPending) {
            setData(data);
            dataPending = false;
        }
    }

    public int getHeightForWidth(int width) {
        return AUTO_SIZE;
    }

}
