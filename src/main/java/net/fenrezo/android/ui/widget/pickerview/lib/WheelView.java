/*
 * Keeps the wheel's place as a float position measured in items, and turns it into an adapter
 * index with indexAt, which wraps when cyclic and clamps otherwise. Dragging moves position
 * directly. On release, onTouchEvent starts an OverScroller fling in UNIT steps, and computeScroll
 * follows it. computeScroll then runs a short scroll onto the nearest whole item and notifies the
 * listener only if that index differs from notifiedIndex. onDraw renders the slots around
 * position, fading each with its distance from the centre.
 */
package net.fenrezo.android.ui.widget.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import net.fenrezo.android.ui.widget.picker.adapter.WheelAdapter;
import net.fenrezo.android.ui.widget.picker.listener.OnItemSelectedListener;

/**
 * A wheel of items: drag or fling it, it settles on the item under its centre line and tells the
 * listener. The centre item is drawn dark with its label, the others fade towards the edges.
 */
public class WheelView extends View {

    /**
     * Sets the measured height in rows and the fade: an item vanishes 4.5 items from the centre
     * (VISIBLE_ITEMS / 2f + 1).
     */
    private static final int VISIBLE_ITEMS = 7;
    /**
     * The scroller works in thousandths of an item.
     */
    private static final int UNIT = 1000;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private String label;
    private boolean cyclic;
    /**
     * Position in items; the item under the centre line is its rounded value.
     */
    private float position;
    private float lastY;
    /**
     * True from finger release until the snap finishes; computeScroll ignores the scroller
     * otherwise.
     */
    private boolean settling;
    /**
     * Index last reported or set, so settling again on the same item stays silent; it is -1 until
     * setCurrentPos first runs.
     */
    private int notifiedIndex = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        centerPaint.setColor(Color.parseColor("#333333"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.parseColor("#AAAAAA"));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        setTextSize(16);
    }

    /**
     * Size in dp.
     */
    public void setTextSize(float size) {
        float px = size * getResources().getDisplayMetrics().density;
        centerPaint.setTextSize(px);
        outerPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Re-applies the current index so it is clamped to the new adapter's count and any running
        // fling stops.
        setCurrentPos(getCurrentPos());
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Moves to the item without telling the listener; out-of-range positions are clamped.
     */
    public void setCurrentPos(int pos) {
        scroller.forceFinished(true);
        settling = false;
        int count = getCount();
        // Clamped even on a cyclic wheel; an empty adapter gives 0.
        position = count == 0 ? 0 : Math.max(0, Math.min(pos, count - 1));
        // Recording the index here means a later settle on this same item notifies nobody.
        notifiedIndex = (int) position;
        invalidate();
    }

    public int getCurrentPos() {
        // Rounds, then maps through indexAt: on a cyclic wheel of 5 items, position -1.2 rounds to
        // slot -1 and gives index 4.
        return indexAt(Math.round(position));
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int indexAt(int slot) {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        return cyclic ? Math.floorMod(slot, count) : Math.max(0, Math.min(slot, count - 1));
    }

    private float itemHeight() {
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        // Row height is 1.8 times the larger of the font's ascent-to-descent span and the text
        // size.
        return Math.max(metrics.descent - metrics.ascent, centerPaint.getTextSize()) * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Leaves room for four digits plus the label's width on both sides, since the value is
        // centred and the label is drawn to its right.
        float textWidth = centerPaint.measureText("0000") + (label == null ? 0 : centerPaint.measureText(label) * 2);
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is not consumed, so other views can handle it.
        if (getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up one row height advances one item: with rows of 50 px, a 25
                // px upward move adds 0.5.
                position = clamp(position + (lastY - event.getY()) / itemHeight);
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Converts px/s into thousandths of an item per second, with the sign flipped to
                // match position: 500 px/s upward with 50 px rows gives 10000.
                int velocity = (int) (-velocityTracker.getYVelocity() / itemHeight * UNIT);
                velocityTracker.recycle();
                velocityTracker = null;
                // A cyclic wheel gets half the int range each way, so it effectively never hits a
                // bound; otherwise the fling stops at the first and last items.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (getCount() - 1) * UNIT;
                scroller.fling(0, (int) (position * UNIT), 0, velocity, 0, 0, min, max);
                settling = true;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private float clamp(float pos) {
        return cyclic ? pos : Math.max(0, Math.min(pos, getCount() - 1));
    }

    @Override
    public void computeScroll() {
        if (!settling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            // Clamped again so a non-cyclic wheel never draws past its ends.
            position = clamp(scroller.getCurrY() / (float) UNIT);
            invalidate();
            return;
        }
        int target = Math.round(position);
        // Distance to the nearest item in UNIT steps: position 2.37 snaps to 2 with a distance of
        // -370.
        int distance = target * UNIT - Math.round(position * UNIT);
        if (distance != 0) {
            // snap onto the nearest item
            scroller.startScroll(0, Math.round(position * UNIT), 0, distance, 150);
            invalidate();
            return;
        }
        settling = false;
        position = target;
        int index = indexAt(target);
        // Notifies only when the settled index changed, so a fling back to the same item is
        // silent.
        if (listener != null && index != notifiedIndex) {
            notifiedIndex = index;
            listener.onItemSelected(index);
        }
        notifiedIndex = index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Covers the visible rows plus one spare on each side: position 2.4 draws slots -2 to 7
        // before filtering.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        int last = (int) Math.ceil(position) + VISIBLE_ITEMS / 2 + 1;
        int centerSlot = Math.round(position);
        for (int slot = first; slot <= last; slot++) {
            if (!cyclic && (slot < 0 || slot >= count)) {
                continue;
            }
            float y = centerY + (slot - position) * itemHeight;
            float distance = Math.abs(slot - position) / (VISIBLE_ITEMS / 2f + 1);
            // Slots 4.5 or more items from the centre would be fully transparent, so they are
            // skipped.
            if (distance >= 1f) {
                continue;
            }
            Paint.FontMetrics metrics = centerPaint.getFontMetrics();
            // Ascent is negative, so this puts the text's vertical middle on y.
            float baseline = y - (metrics.ascent + metrics.descent) / 2;
            String text = adapter.getItem(indexAt(slot));
            if (slot == centerSlot) {
                canvas.drawText(text, centerX, baseline, centerPaint);
                if (label != null) {
                    // Text is centre-aligned, so x is the label's centre: half the value's width,
                    // plus half the label's width, plus 4 px.
                    float x = centerX + centerPaint.measureText(text) / 2 + centerPaint.measureText(label) / 2 + 4;
                    canvas.drawText(label, x, baseline, centerPaint);
                }
            } else {
                // Alpha falls linearly with distance: an item two rows off gets 255 × (1 − 2/4.5)
                // ≈ 141.
                outerPaint.setAlpha((int) (255 * (1f - distance)));
                canvas.drawText(text, centerX, baseline, outerPaint);
            }
        }
    }
}
