/*
 * Pull header view that grows its height with the pull, draws a progress arrow whose trim, scale,
 * rotation and alpha follow the pull distance, and keeps its own state. The states move from NONE
 * to PREPARE or PREPARE_COMPLETE while pulling, to REFRESHING when triggered, and to DONE when
 * finished; a return to offset 0 resets to NONE. The helper calls isPullable when binding, which
 * captures the heights, then onPull for each offset, onRefreshTriggered on release and
 * onRefreshDone at the end.
 */
package net.fenrezo.android.ui.widget.stickylayout.header;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppResources;

import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.widget.RefreshProgressDrawable;
import net.fenrezo.android.ui.widget.stickylayout.StickyLayoutConstants;

public class TranslationRefreshHeader extends FrameLayout implements StickyHeader {

    private static final float SCALE_LIMIT = 0.8f;
    /**
     * Converted to pixels in dpOffset; it sets where the tip's slide slows to half speed.
     */
    private static final int DEFAULT_OFFSET_DP = 40;
    private static final int ROTATE_ANIMATION_DURATION = 180;

    private TranslationRefreshImageView refreshImageView;
    private LinearLayout container;
    private RefreshState state = RefreshState.NONE;
    /**
     * Measured height of the tip container, captured once and used as the scale for pull progress.
     */
    private int tipHeight;
    /**
     * Height of this view at rest, captured once; onPull adds the offset to it.
     */
    private int headerHeight;
    private RefreshProgressDrawable progressDrawable;
    private ImageView progressView;
    private float dpOffset;
    /**
     * Fraction of each pull step that is applied; 0.7 unless the adjustRate attribute sets it.
     */
    private float adjustRate = 0.7f;

    private boolean hasPendingState;


    private Animation rotateUp;
    private Animation rotateDown;

    public TranslationRefreshHeader(@NonNull Context context) {
        super(context);
        setupViews(null);
    }

    private void setupViews(AttributeSet attrs) {
        inflate(getContext(), AppResources.LayoutIds.sticky_normal_refresh_header, this);
        refreshImageView = findViewById(AppResources.IdRes.iv_sticky_refresh_head_image);
        container = findViewById(AppResources.IdRes.ll_sticky_refresh_header_container);
        // For example, density 3 gives 120 px.
        dpOffset = ScreenAdapter.getDensity() * DEFAULT_OFFSET_DP;
        int progressTopMargin = 0;
        int maxImageHeight = -1;
        int progressColor = Color.WHITE;
        // attrs is null from the one-argument constructor, so no image is set and the progress
        // stays white.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableRes.TranslationRefreshHeader);

            Drawable src = a.getDrawable(AppResources.StyleableRes.TranslationRefreshHeader_src);
            maxImageHeight = a.getDimensionPixelSize(AppResources.StyleableRes.TranslationRefreshHeader_imageMaxHeight, maxImageHeight);
            progressTopMargin = a.getDimensionPixelSize(AppResources.StyleableRes.TranslationRefreshHeader_progressMarginTop, 0);
            adjustRate = a.getFloat(AppResources.StyleableRes.TranslationRefreshHeader_adjustRate, 0.7f);
            progressColor = a.getColor(AppResources.StyleableRes.TranslationRefreshHeader_progressColor, progressColor);
            a.recycle();

            refreshImageView.setImageDrawable(src);
            refreshImageView.setMaxHeight(maxImageHeight);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // Added to the margin already set on the container rather than replacing it.
            lp.topMargin += progressTopMargin;
            container.setLayoutParams(lp);
        }

        // Rotations about the centre from 0 to -180 and back; fillAfter keeps the final pose.
        rotateUp = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(ROTATE_ANIMATION_DURATION);
        rotateUp.setFillAfter(true);

        rotateDown = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(ROTATE_ANIMATION_DURATION);
        rotateDown.setFillAfter(true);

        progressDrawable = new RefreshProgressDrawable(getContext(), this);
        progressDrawable.setSizeType(0);
        progressDrawable.setAlpha(255);
        progressDrawable.setColors(new int[]{progressColor});


        // The drawable sits in its own ImageView inside the container, so hiding the container
        // hides the progress too.
        progressView = new ImageView(getContext());
        progressView.setImageDrawable(progressDrawable);

        container.addView(progressView);
    }

    @Override
    public void onRefreshTriggered() {
        // Moves to REFRESHING only if the pull passed the refresh height by this header's own
        // count.
        if (state == RefreshState.PREPARE_COMPLETE) {
            setState(RefreshState.REFRESHING);
        }
    }

    @Override
    public boolean isPullable() {
        boolean enable;
        // Pulling is blocked while refreshing and after finishing, until an offset of 0 resets the
        // state to NONE.
        if (state == RefreshState.REFRESHING || state == RefreshState.DONE) {
            enable = false;
        } else {
            enable = true;
        }
        // Heights are captured on the first call that finds them non-zero, which is why the helper
        // calls this when binding.
        if (headerHeight == 0) {
            headerHeight = getMeasuredHeight();
        }
        if (tipHeight == 0) {
            tipHeight = container.getMeasuredHeight();
        }
        return enable;
    }

    @Override
    public boolean isPreparing() {
        return state == RefreshState.PREPARE || state == RefreshState.PREPARE_COMPLETE;
    }

    @Override
    public boolean isRefreshable() {
        return true;
    }

    @Override
    public int getMaxScrollHeight() {
        // The larger of the tip height and how much taller the width-fitted image is than the
        // header: with tip 80, image 500 and header 300, this gives 200.
        return Math.max(tipHeight, refreshImageView.getMaxImageHeight() - headerHeight);
    }

    @Override
    public int getRefreshHeight() {
        return StickyLayoutConstants.REFRESH_HEIGHT;
    }

    @Override
    public int getRefreshTipHeight() {
        return tipHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageBitmap(Bitmap bitmap) {
        refreshImageView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        refreshImageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        refreshImageView.setImageResource(resId);
    }

    public void setState(RefreshState state) {
        // Setting the same state again is a no-op, so pull frames don't restart the drawable.
        if (state == this.state) return;
        switch (state) {
            case REFRESHING:
                progressDrawable.start();
                container.setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                break;
            case DONE:
                progressDrawable.stop();
                container.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                break;
            case PREPARE_COMPLETE:
                container.setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                break;
            case PREPARE:
                container.setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                break;
            case NONE:
                // Hides the tip and restores the arrow's full pose for the next pull.
                container.setVisibility(GONE);
                progressDrawable.showArrow(true);
                progressDrawable.setStartEndTrim(0f, .8f);
                progressDrawable.setArrowScale(1f);
                break;
            default:
                break;
        }
        this.state = state;
    }

    @Override
    public void onPull(int offset) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = headerHeight + offset;
        setLayoutParams(lp);
        updateStateForOffset(offset);
    }

    private void updateStateForOffset(int offset) {
        // Offset 0 always resets to NONE, even from DONE, and that is what makes the header
        // pullable again.
        if (offset == 0) {
            setState(RefreshState.NONE);
            return;
        }
        // While refreshing or done, the height still follows the offset, but state and progress
        // stay frozen.
        if (state == RefreshState.REFRESHING || state == RefreshState.DONE) {
            return;
        }

        // Uses the same refresh height as the helper's threshold, so PREPARE_COMPLETE matches a
        // release that triggers a refresh.
        if (offset - getRefreshHeight() < 0) {
            setState(RefreshState.PREPARE);
        } else {
            setState(RefreshState.PREPARE_COMPLETE);
        }

        applyPullProgress(offset);
    }

    private void applyPullProgress(int offset) {
        // With tipHeight 100 and offset 70: rate 0.7, overDrag (0.7 - 0.4) * 5/3 = 0.5, trim end
        // 0.4, arrow scale 0.5 and no tension.
        float offsetRate = 1.0f * offset / tipHeight;
        float percent = Math.min(1f, Math.abs(offsetRate));
        float overDrag = (float) Math.max(0, percent - 0.4) * 5f / 3;
        // Only the pull past tipHeight counts, capped at twice tipHeight. With offset 250 and tip
        // 100 this gives 1.5, so tension = (0.375 - 0.140625) * 2 = 0.46875 and strokeStart =
        // 0.9375.
        float tensionSlingshotPercent =
                Math.max(0, Math.min(Math.abs(offset) - tipHeight, tipHeight * 2.0f) / tipHeight);
        float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow((tensionSlingshotPercent / 4), 2)) * 2f;
        float strokeStart = tensionPercent * 2f;

        progressDrawable.showArrow(true);
        progressDrawable.setStartEndTrim(0f, Math.min(0.8f, overDrag * 0.8f));
        progressDrawable.setArrowScale(Math.min(1f, overDrag));
        progressDrawable.setProgressRotation((overDrag * 0.4f - 0.25f + strokeStart) * 0.5f);
        // The arrow becomes fully opaque once the pull reaches half the tip height.
        progressView.setAlpha(Math.min(1f, offsetRate * 2));

        // The tip follows the offset until it reaches dpOffset, then moves half as fast, and never
        // moves more than the progress view's height. With dpOffset 120 and offset 200, this is
        // min(200, 60 + 100) = 160 before the height cap.
        float translateY = Math.min(Math.min(offset, dpOffset / 2 + offset / 2), progressView.getHeight());
        container.setTranslationY(translateY);
    }

    @Override
    public void onRefreshDone() {
        // Only a running refresh can finish; DONE is never entered directly from a pull state.
        if (state == RefreshState.REFRESHING) {
            setState(RefreshState.DONE);
        }
    }

    @Override
    public int scaleOffset(int offset) {
        // The cast truncates toward zero: 15 becomes 10, -15 becomes -10, and a step of 1 becomes
        // 0.
        return (int) (offset * adjustRate);
    }

    private enum RefreshState {
        NONE,
        PREPARE,
        PREPARE_COMPLETE,
        REFRESHING,
        DONE
    }


    public TranslationRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(attrs);
    }

    public TranslationRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(attrs);
    }

}
