/*
 * Floating action button that draws a round count badge over its top-right corner. Sizes are fixed
 * once in the constructor from the screen density, and the circle is sized to fit the text "99+",
 * so every count shares one circle. setBadgeCount and setShowBadge update the state and post a
 * redraw. onDraw places the circle against the button's content rectangle and draws it only when
 * the count is positive and showing is on. Count and visibility are stored in the saved-state
 * bundle and read back on restore.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

import net.fenrezo.android.common.tools.ViewStateUtils;

public class BadgeFab extends CustomVisibilityFab {

    private static final int MAX_COUNT = 99;
    private static final String MAX_COUNT_TEXT = "99+";

    private static final int TEXT_SIZE_DP = 11;
    private static final int BORDER_WIDTH_DP = 2;
    private static final int OFFSET_DP = 5;

    private static final String BADGE_COUNT_KEY = "KEY_BADGE_COUNT";
    private static final String SHOW_BADGE_KEY = "KEY_SHOW_BADGE";
    private static final int BADGE_COLOR = Color.parseColor("#fc6c26");

    /**
     * Pixels by which the badge is pushed right of and above the content's top-right corner.
     */
    private final int badgeOffset;
    private final Paint textPaint;
    private final Paint badgePaint;
    /**
     * Height of the "99+" text bounds, used to drop the baseline by half so the text sits near the
     * circle's vertical center.
     */
    private final float textHeight;
    private final Rect badgeRect;
    private final Rect anchorRect;
    private final float badgeTextSize;

    private int badgeCount;
    private String badgeText;
    private boolean showBadge;

    public BadgeFab(Context context) {
        this(context, null, 0);
    }

    public BadgeFab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setUseCompatPadding(true);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final float dpScale = dm.density;

        badgeOffset = (int) (OFFSET_DP * dpScale);

        badgeTextSize = TEXT_SIZE_DP * dpScale;
        final float borderWidth = BORDER_WIDTH_DP * dpScale;

        //text paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(badgeTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.SANS_SERIF);

        //badgePaint
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(BADGE_COLOR);

        final Rect textRect = new Rect();
        textPaint.getTextBounds(MAX_COUNT_TEXT, 0, MAX_COUNT_TEXT.length(), textRect);
        textHeight = textRect.height();
        // Radius is half the larger of the "99+" width and height, plus the border. With text 16
        // px wide, 8 px high and a 2 px border, the radius is 10 and the badge rect is 20 by 20
        // px.
        final float radius = (Math.max(textPaint.measureText(MAX_COUNT_TEXT), textHeight) / 2) + borderWidth;
        badgeRect = new Rect(0, 0, (int) (radius * 2), (int) (radius * 2));

        anchorRect = new Rect();

        // Sets the initial text to "0" so badgeText is not null when drawing starts.
        updateBadgeText();

    }

    private void updateBadgeText() {
        // Every count above 99 shows "99+".
        if (badgeCount > MAX_COUNT) {
            badgeText = MAX_COUNT_TEXT;
        } else {
            badgeText = String.valueOf(badgeCount);
        }
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (badgeCount > 0 && showBadge) {
            //update the badge's rect bounds first
            if (getContentRect(anchorRect)) {
                // If the content rect is unavailable, the badge keeps its previous position, which
                // starts at 0,0. Otherwise its right edge lands badgeOffset past the content's
                // right edge and its top badgeOffset above the content's top. Content from 10 to
                // 66 with a 40 px badge and a 10 px offset puts the left at 10 + 56 - 40 + 10 =
                // 36.
                badgeRect.offsetTo((anchorRect.left + anchorRect.width() - badgeRect.width()) + badgeOffset, anchorRect.top - badgeOffset);
            }

            final float centerX = badgeRect.centerX();
            final float centerY = badgeRect.centerY();
            final float radius = badgeRect.width() / 2f;

            //draw the badge on top right
            canvas.drawCircle(centerX, centerY, radius, badgePaint);

            //draw the text
            textPaint.setTextSize(badgeTextSize);
            // The text is centered horizontally by the paint's CENTER alignment and vertically by
            // shifting the baseline half the measured "99+" height below the circle's center.
            canvas.drawText(badgeText, centerX, centerY + (textHeight / 2), textPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable ss) {
        // State not wrapped by onSaveInstanceState goes straight to the parent unchanged.
        if (!ViewStateUtils.hasViewState(ss)) {
            super.onRestoreInstanceState(ss);
            return;
        }
        Parcelable parcelable = ViewStateUtils.unwrapViewState(ss);
        super.onRestoreInstanceState(parcelable);

        // The wrapped state is the Bundle that onSaveInstanceState filled, so the badge values are
        // read from it after the parent's part has been unwrapped and restored.
        Bundle bundle = (Bundle) ss;
        showBadge = bundle.getBoolean(SHOW_BADGE_KEY, false);
        setBadgeCount(bundle.getInt(BADGE_COUNT_KEY, 0));

        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = ViewStateUtils.wrapViewState(superState);
        // When no bundle comes back, null is returned and the badge values are not saved.
        if (bundle != null) {
            bundle.putInt(BADGE_COUNT_KEY, badgeCount);
            bundle.putBoolean(SHOW_BADGE_KEY, showBadge);
        }
        return bundle;
    }

    public void setBadgeColor(@ColorInt int color) {
        badgePaint.setColor(color);
        postInvalidate();
    }

    public void setBadgeCount(@IntRange(from = 0) int badgeCount) {
        // An equal count returns early without a redraw; negative counts are stored as 0.
        if (badgeCount == this.badgeCount) {
            return;
        }
        this.badgeCount = badgeCount <= 0 ? 0 : badgeCount;
        updateBadgeText();

        postInvalidate();
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        postInvalidate();
    }

}
