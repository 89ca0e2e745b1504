/*
 * Draws a record button entirely in onDraw: a filled circle in the idle or recording colour, with
 * a white centre mark chosen by the recording flag. The two show methods set the flag and the
 * colour together and then redraw.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round record button: a white dot on blue while idle, a white square on red while recording.
 */
public class CustomPlayIconView extends View {

    private static final int IDLE_COLOR = Color.parseColor("#228AFF");
    private static final int RECORDING_COLOR = Color.parseColor("#F5455B");

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF markRect = new RectF();
    /**
     * Chooses the mark: a rounded square while true, a dot while false.
     */
    private boolean recording;

    public CustomPlayIconView(Context context) {
        this(context, null);
    }

    public CustomPlayIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(IDLE_COLOR);
        markPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void showIdleState() {
        recording = false;
        backgroundPaint.setColor(IDLE_COLOR);
        invalidate();
    }

    public void showRecordingState() {
        recording = true;
        backgroundPaint.setColor(RECORDING_COLOR);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 56dp, for example 168px at density 3; resolveSize lets an exact or smaller
        // parent limit win.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side, so the circle fits a view that is not square.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        if (recording) {
            // The square's side is 0.7 of the radius and its corners are a quarter of its
            // half-side; for example, radius 84 gives half 29.4 and corners 7.35.
            float half = radius * 0.35f;
            markRect.set(cx - half, cy - half, cx + half, cy + half);
            canvas.drawRoundRect(markRect, half / 4, half / 4, markPaint);
        } else {
            // The idle dot's radius is 0.3 of the button's radius.
            canvas.drawCircle(cx, cy, radius * 0.3f, markPaint);
        }
    }
}
