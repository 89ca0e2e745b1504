/*
 * Draws a centered row of copies of a background bitmap, then repaints copies of a foreground
 * bitmap clipped to a fraction of the row's width. The fraction is stored in percent. init reads
 * the attributes and the bitmaps once. onMeasure may shrink both bitmaps to an exact height, then
 * sets the content size and calls computeOffsets. computeOffsets fixes the item count and the
 * centering offsets that onDraw relies on. setPercent clamps the value and posts a redraw, and
 * animateToPercent drives setPercent through the timer built in init. setMaxItemCount resets
 * itemCount so the next layout counts the items again.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.editor.latex.AnimatedValueTimer;
import app.api.AppResources;

import net.fenrezo.android.common.tools.BitmapUtils;

public class RepeatImageProgressBar extends View {

    private Bitmap backgroundBitmap;
    private Bitmap foregroundBitmap;
    private float percent;

    private int maxItemCount;

    private int itemWidth;
    private int itemHeight;

    private RectF clipRect;
    private int itemLeftMargin;

    private int itemCount;
    private int fixItemCount;
    private int offsetX;
    private int offsetY;

    private int contentWidth;
    private int contentHeight;
    private float previousPercent;

    public RepeatImageProgressBar(Context context) {
        this(context, null, 0);
    }

    public RepeatImageProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatImageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.RepeatImageProgressBar);
        Drawable backgroundDrawable = a.getDrawable(AppResources.StyleableRes.RepeatImageProgressBar_ripb_backgroundImage);
        Drawable foregroundDrawable = a.getDrawable(AppResources.StyleableRes.RepeatImageProgressBar_ripb_foregroundImage);

        itemLeftMargin = (int) a.getDimension(AppResources.StyleableRes.RepeatImageProgressBar_ripb_itemLeftMargin, 0);
        maxItemCount = a.getInt(AppResources.StyleableRes.RepeatImageProgressBar_ripb_maxItemCount, 10);

        fixItemCount = a.getInt(AppResources.StyleableRes.RepeatImageProgressBar_ripb_fixItemCount, 0);
        itemCount = fixItemCount;

        percent = a.getFloat(AppResources.StyleableRes.RepeatImageProgressBar_ripb_percent, 0);
        a.recycle();

        // Both drawables are cast to BitmapDrawable. If there is no background bitmap, the early
        // return leaves itemWidth, clipRect and animator unset, and onMeasure then returns right
        // after super.onMeasure.
        backgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
        foregroundBitmap = ((BitmapDrawable) foregroundDrawable).getBitmap();
        if (backgroundBitmap == null) {
            return;
        }

        itemWidth = backgroundBitmap.getWidth();
        itemHeight = backgroundBitmap.getHeight();
        clipRect = new RectF();

        // The view has no size during construction, so these are 0 until onMeasure stores real
        // values; until then onDraw draws nothing, because it skips any contentWidth of 1 or less.
        contentWidth = getWidth();
        contentHeight = getHeight();
        // Each animated value goes through setPercent, so it is clamped into 0..1 and redrawn with
        // postInvalidate, which may be called from any thread.
        animator = new AnimatedValueTimer() {
            @Override
            protected void applyValue(float value) {
                RepeatImageProgressBar.this.setPercent(value);
            }
        };
    }

    private void computeOffsets() {
        // Without a fixed count, or when itemCount is 0, fit as many items as the width holds,
        // capped at maxItemCount. Example:
        // width 300, item 20, margin 10, max 10 gives (300 + 10) / 30 = 10 items.
        if (itemCount == 0 || fixItemCount == 0) {
            itemCount = Math.min((contentWidth + itemLeftMargin) / (itemWidth + itemLeftMargin), maxItemCount);
        }

        // The row is centered horizontally. For example, a width of 300 with 10 items of 20 and a
        // margin of 10 fills 290, which gives offsetX = 5.
        offsetX = (contentWidth - (itemWidth * itemCount + itemLeftMargin * (itemCount - 1))) / 2;
        // offsetY is clamped at 0, so an item taller than the content is drawn from the top
        // instead of above it.
        offsetY = (contentHeight - itemHeight) / 2;
        if (offsetY < 0) {
            offsetY = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (contentWidth <= 1) {
            return;
        }

        // After this translate, every item is drawn from x = 0 and clipRect is in row coordinates.
        canvas.translate(offsetX, offsetY);

        for (int i = 0, x = 0; i < itemCount; i++) {
            if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
                break;
            }
            canvas.drawBitmap(backgroundBitmap, x, 0, null);
            x += itemWidth + itemLeftMargin;
        }

        // At 0 only the background row shows; setPercent never lets the value go below 0.
        if (percent <= 0) {
            return;
        }

        // The clip spans the row width times percent. For width 300, offsetX 5 and percent 0.5
        // this is 145, which covers the first five items at 0, 30, 60, 90 and 120.
        int clipWidth = (int) ((contentWidth - offsetX * 2) * percent);
        clipRect.set(0, 0, clipWidth, itemHeight);
        canvas.clipRect(clipRect);

        for (int i = 0, x = 0; i < itemCount; i++) {
            if (foregroundBitmap == null || foregroundBitmap.isRecycled()) {
                break;
            }
            canvas.drawBitmap(foregroundBitmap, x, 0, null);
            x += itemWidth + itemLeftMargin;
            // The loop stops once the next item would start at or past the clip edge, since that
            // item would be clipped away entirely.
            if (x >= clipWidth) {
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (backgroundBitmap == null) {
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        boolean needRescale = false;
        int itemHeight = this.itemHeight;
        // Only an exact height that is smaller than the bitmap triggers a rescale; items are never
        // enlarged.
        if (heightMode == MeasureSpec.EXACTLY && heightMeasureSpec != 0) {
            itemHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (this.itemHeight > itemHeight) {
                needRescale = true;
            }
        }

        int itemWidth = this.itemWidth;
        if (needRescale) {
            // The new item width comes from BitmapUtils.proportionalValue, using the old height,
            // the new height and the old width.
            itemWidth = BitmapUtils.proportionalValue(this.itemHeight, itemHeight, itemWidth);
            // The item fields are updated here, so later measures compare against the reduced
            // height.
            rescaleBitmaps(this.itemWidth, itemWidth, itemHeight);
        }

        int contentWidth;
        if (widthMode == MeasureSpec.EXACTLY && widthMeasureSpec != 0) {
            contentWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Without an exact width, the view wraps the fixed count of items, or else
            // maxItemCount items. For example, 10 items of 20 with a margin of 10 gives 290.
            if (fixItemCount > 0) {
                contentWidth = itemWidth * fixItemCount + itemLeftMargin * (fixItemCount - 1);
            } else {
                contentWidth = itemWidth * maxItemCount + itemLeftMargin * (maxItemCount - 1);
            }
        }
        this.contentWidth = contentWidth;
        // With an exact height taller than the bitmap, contentHeight is larger than
        // this.itemHeight, so computeOffsets centers the row vertically.
        this.contentHeight = itemHeight;
        // The two fields must be assigned before this call, because computeOffsets reads them.
        computeOffsets();
        setMeasuredDimension(contentWidth, itemHeight);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        // Values are clamped into 0..1; for example, -0.2 becomes 0 and 1.5 becomes 1.
        if (percent < 0) {
            this.percent = 0;
        }
        if (this.percent > 1) {
            this.percent = 1;
        }
        postInvalidate();
    }

    public void setMaxItemCount(int maxItemCount) {
        if (this.maxItemCount == maxItemCount) {
            return;
        }
        this.maxItemCount = maxItemCount;
        // Setting itemCount to 0 makes the next computeOffsets count the items from the width
        // again, even when a fixed count was set.
        itemCount = 0;
        requestLayout();
    }

    /**
     * Both bitmaps are replaced, and then the item size used by measuring and drawing is recorded.
     */
    private void rescaleBitmaps(int oldItemWidth, int newItemWidth, int newItemHeight) {
        backgroundBitmap = BitmapUtils.limitBitmapSizeTo(backgroundBitmap, oldItemWidth, newItemHeight);
        foregroundBitmap = BitmapUtils.limitBitmapSizeTo(foregroundBitmap, oldItemWidth, newItemHeight);
        this.itemWidth = newItemWidth;
        this.itemHeight = newItemHeight;
    }

    //动画相关
    private AnimatedValueTimer animator;

    public void animateToPercent(float percent) {
        // The animation starts from the value currently shown, so a new target continues on from
        // there without a jump.
        previousPercent = this.percent;
        animator.setCurrent(previousPercent);
        animator.setTarget(percent);
        animator.startPeriodic(50, 25);
    }

    public void cancelAnimation() {
        // The animator is null when init returned early because there was no background bitmap.
        if (animator != null) {
            animator.cancel();
        }
    }
}
