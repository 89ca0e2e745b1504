/*
 * Draws one integer as text on a plain View and animates changes to it as a vertical roll.
 * updateNumber keeps the previous string in oldText, sets a direction from the numeric comparison
 * and runs a 0-to-1 animator into fraction. onDraw shifts both strings by that fraction of the
 * content height inside a clip. setNumber cancels any roll and shows the value at once, while
 * measuring uses the wider of both strings.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a number. updateNumber rolls the old number out and the new one in, upwards when it grows
 * and downwards when it shrinks. While pressed, the text takes the click colour if one is set.
 */
public class VerticalAnimateTextView extends View {

    private static final long DURATION_MS = 250;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = Color.GRAY;
    private int clickTextColor;
    private boolean hasClickColor;
    private String text = "0";
    /**
     * Null when there is nothing to roll out; onDraw then draws only text.
     */
    private String oldText;
    /**
     * 1 moves both strings up, so the new one enters from below; -1 moves them down.
     */
    private int direction;
    /**
     * 1 means the roll is finished, so onDraw draws the plain text.
     */
    private float fraction = 1f;
    private ValueAnimator animator;

    public VerticalAnimateTextView(Context context) {
        this(context, null);
    }

    public VerticalAnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextColorAndSize(int color, int sizePx) {
        textColor = color;
        paint.setTextSize(sizePx);
        requestLayout();
        invalidate();
    }

    public void setClickTextColor(int color) {
        clickTextColor = color;
        hasClickColor = true;
        invalidate();
    }

    public void setNumber(int number) {
        if (animator != null) {
            // Cancelling stops further updates; setting fraction to 1 with oldText null makes
            // onDraw take the static branch.
            animator.cancel();
        }
        text = String.valueOf(number);
        oldText = null;
        fraction = 1f;
        requestLayout();
        invalidate();
    }

    public void updateNumber(int number) {
        String newText = String.valueOf(number);
        // The same string changes nothing, so no animation is restarted.
        if (newText.equals(text)) {
            return;
        }
        // The old value is read before text is replaced; a string that does not parse counts as 0.
        int old = parse(text);
        if (animator != null) {
            animator.cancel();
        }
        oldText = text;
        text = newText;
        // For example, 9 to 10 gives 1 and rolls up, while 10 to 9 gives -1 and rolls down.
        direction = number >= old ? 1 : -1;
        // The width may change, for example from one digit to two; onMeasure measures both strings
        // while oldText is set.
        requestLayout();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            // Each frame stores the progress and redraws; the layout is not affected.
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressing and releasing change isPressed, so a redraw picks up the click colour.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The wider of the two strings, so neither is cut off during the roll; oldText stays set
        // after the roll, so this width holds until setNumber.
        float textWidth = Math.max(paint.measureText(text), oldText == null ? 0 : paint.measureText(oldText));
        int width = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        // One font line plus padding, the same whatever number is shown.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pressed state is read at draw time.
        paint.setColor(hasClickColor && isPressed() ? clickTextColor : textColor);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centres the ascent-to-descent box; with height 40, ascent -30 and descent 8, the
        // baseline is at top + (40 - 8 + 30) / 2 = 31.
        float baseline = getPaddingTop() + (contentHeight - metrics.descent - metrics.ascent) / 2;
        float x = getPaddingLeft();
        canvas.save();
        // The clip hides text sliding past the content edges, so it never shows in the padding.
        canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        if (oldText != null && fraction < 1f) {
            // For example, with content height 40, fraction 0.5 and direction 1, shift is 20: the
            // old string is 20 above its place and the new one 20 below.
            float shift = contentHeight * fraction * direction;
            canvas.drawText(oldText, x, baseline - shift, paint);
            canvas.drawText(text, x, baseline - shift + contentHeight * direction, paint);
        } else {
            canvas.drawText(text, x, baseline, paint);
        }
        canvas.restore();
    }
}
