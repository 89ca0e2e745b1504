/*
 * A custom view that draws a rounded button whose foreground bar sweeps from left to right while
 * loading, with centered text over it. XML attributes set the texts, colors, text size, corner
 * radius and sweep duration. startLoading swaps in the loading text and runs an endlessly
 * restarting 0-to-1 animator. Each update stores the fraction in progress, checks for a
 * wrap-around to alternate the two colors, and triggers onDraw, which clips to the rounded shape,
 * fills the background, draws the bar and draws the text. stopLoading cancels the animator and
 * restores the idle text and colors.
 */
package fenrezo.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import res.ui.common.widget.values.Dimen;
import res.ui.common.widget.values.Styleable;

public class ProgressLoadingButton extends View implements ValueAnimator.AnimatorUpdateListener {
    private String normalText;
    private String loadingText;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentBackgroundColor;
    private int currentTextColor;
    private int normalTextColor;
    private int defaultBackgroundColor;
    private int textSize;
    /**
     * Reused each frame as the whole-view rectangle for the clip path, so onDraw allocates
     * nothing.
     */
    private RectF bounds = new RectF();
    private ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
    private Path clipPath = new Path();
    private int defaultForegroundColor;
    private int currentForegroundColor;
    private float progress;
    private boolean loading;
    /**
     * Whether background and foreground colors are currently swapped; flipped once per animation
     * cycle.
     */
    private boolean flashToggle;

    public ProgressLoadingButton(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ProgressLoadingButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressLoadingButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private int roundCorner;

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Unset attributes fall back to white text, a 1200 ms sweep and resource dimensions; the
        // texts may stay null, which onDraw tolerates.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.ProgressLoadingButton);
        normalText = ta.getString(Styleable.ProgressLoadingButton_plb_normalText);
        loadingText = ta.getString(Styleable.ProgressLoadingButton_plb_loadingText);
        normalTextColor = ta.getColor(Styleable.ProgressLoadingButton_plb_normalTextColor, Color.WHITE);
        defaultBackgroundColor = ta.getColor(Styleable.ProgressLoadingButton_plb_backgroundColor, 0xff2db7fa);
        defaultForegroundColor = ta.getColor(Styleable.ProgressLoadingButton_plb_foregroundColor, 0xff32ccb4);
        textSize = ta.getDimensionPixelSize(Styleable.ProgressLoadingButton_plb_text_size, getResources().getDimensionPixelOffset(Dimen.plb_default_text_size));
        roundCorner = ta.getDimensionPixelOffset(Styleable.ProgressLoadingButton_plb_roundRect_corner, getResources().getDimensionPixelOffset(Dimen.plb_default_round_corner));
        int duration = ta.getInt(Styleable.ProgressLoadingButton_plb_anim_duration, 1200);
        ta.recycle();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        currentTextColor = normalTextColor;
        currentBackgroundColor = defaultBackgroundColor;
        currentForegroundColor = defaultForegroundColor;
        currentText = normalText;
        // Restart mode with infinite repeats makes progress jump from near 1 back to 0 each cycle,
        // which updateFlashColors uses to detect a new cycle.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this);
        animator.setDuration(duration);
        // Cached because onDraw needs top and bottom for the baseline; setTextSize refreshes it.
        fontMetrics = paint.getFontMetricsInt();
    }

    private String currentText;
    /**
     * Starts at -1 so the very first update, at 0, is never taken as a wrap-around.
     */
    private float lastProgress = -1;

    /**
     * A drop in progress means the animator restarted, so the colors swap roles: updates 0.97 then
     * 0.03 flip flashToggle, and the new cycle's bar is drawn in the previous background color.
     */
    private void updateFlashColors() {
        if (progress < lastProgress) {
            //change color
            flashToggle = !flashToggle;
            if (flashToggle) {
                currentBackgroundColor = defaultForegroundColor;
                currentForegroundColor = defaultBackgroundColor;
            } else {
                currentBackgroundColor = defaultBackgroundColor;
                currentForegroundColor = defaultForegroundColor;
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Shows loadingText at once; colors keep their current values until the first wrap-around.
     */
    public void startLoading() {
        currentText = loadingText;
        animator.start();
        loading = true;
    }

    /**
     * With flashToggle set to true, the next start from 0 normally falls below the leftover
     * lastProgress and flips it back to false, keeping default colors for the first cycle;
     * progress 0 empties the bar.
     */
    public void stopLoading() {
        currentText = normalText;
        animator.cancel();
        currentBackgroundColor = defaultBackgroundColor;
        currentForegroundColor = defaultForegroundColor;
        progress = 0;
        flashToggle = true;
        postInvalidate();
        loading = false;
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // lastProgress is updated only after updateFlashColors so the comparison sees the previous
        // frame's value.
        progress = (float) animation.getAnimatedValue();
        updateFlashColors();
        lastProgress = progress;
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animator once the view leaves the window; loading and text stay as
        // they were.
        animator.cancel();
    }

    private Paint.FontMetricsInt fontMetrics;

    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is drawn before the view has a width.
        if (getWidth() <= 0) return;
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, roundCorner, roundCorner, Path.Direction.CW);

        try {
            // Everything drawn afterwards, including the full background fill, is cut to the
            // rounded outline; if clipping throws, drawing continues unclipped.
            canvas.clipPath(clipPath);
        } catch (Exception ex) {

        }
        canvas.drawColor(currentBackgroundColor);
        paint.setColor(currentForegroundColor);
        // Bar width scales with progress: a 200 px wide view at progress 0.25 gets a bar 50 px
        // wide from the left edge.
        progressRect.set(0, 0, getWidth() * progress, getHeight());
        canvas.drawRoundRect(progressRect, roundCorner, roundCorner, paint);
        paint.setColor(currentTextColor);
        if (currentText != null) {
            // Centers the text vertically: top is negative and bottom positive, so height 100, top
            // -30, bottom 8 gives baseline (100 + 30 - 8) / 2 = 61.
            canvas.drawText(currentText, getWidth() * 0.5f, (getHeight() - fontMetrics.top - fontMetrics.bottom) * 0.5f, paint);
        }
    }

    /**
     * Applies at once, even mid-loading, where the next wrap-around sets colors from the defaults
     * again.
     */
    public void setDefaultBackgroundColor(int defaultBackgroundColor) {
        if (this.defaultBackgroundColor != defaultBackgroundColor) {
            this.defaultBackgroundColor = defaultBackgroundColor;
            currentBackgroundColor = defaultBackgroundColor;
            invalidate();
        }
    }

    public void setDefaultForegroundColor(int defaultForegroundColor) {
        if (this.defaultForegroundColor != defaultForegroundColor) {
            this.defaultForegroundColor = defaultForegroundColor;
            currentForegroundColor = defaultForegroundColor;
            invalidate();
        }
    }

    /**
     * Only stored: currentText picks it up on the next startLoading, so the drawn text does not
     * change while loading.
     */
    public void setLoadingText(String loadingText) {
        if (!TextUtils.equals(this.loadingText, loadingText)) {
            this.loadingText = loadingText;
            invalidate();
        }
    }

    /**
     * Also replaces currentText, so the new text shows immediately, even while loading.
     */
    public void setNormalText(String normalText) {
        if (!TextUtils.equals(this.normalText, normalText)) {
            this.normalText = normalText;
            currentText = normalText;
            invalidate();
        }
    }

    public void setNormalTextColor(int normalTextColor) {
        if (this.normalTextColor != normalTextColor) {
            this.normalTextColor = normalTextColor;
            currentTextColor = normalTextColor;
            invalidate();
        }
    }

    /**
     * Font metrics are refreshed because the baseline in onDraw depends on them.
     */
    public void setTextSize(int textSize) {
        if (this.textSize != textSize) {
            this.textSize = textSize;
            paint.setTextSize(textSize);
            fontMetrics = paint.getFontMetricsInt();
            invalidate();
        }
    }

    /**
     * Reused bar rectangle whose right edge is recomputed in every onDraw.
     */
    private RectF progressRect = new RectF();
}
