/*
 * A horizontal like control made of an icon and an animated number. A click toggles the liked
 * state, pulses the icon, moves the count by one within 0 and maxCount, and records the new state
 * in a two-entry history. The listener is told at most once until bind or reset clears
 * callbackSent. bind and setCount show a given state without notifying anyone.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.api.AppResources;
import app.ui.base.BoundedQueue;
import app.editor.latex.ExpandedTouchDelegate;

import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;

public class PraiseView extends LinearLayout implements View.OnClickListener {

    private static final int HISTORY_SIZE = 2;

    /**
     * Eight dp, used both as the view's own padding and as the amount the count text's touch area
     * grows on each side.
     */
    private static final int TOUCH_PADDING = ScreenAdapter.dpToPx(8f);

    private static final int PADDING = TOUCH_PADDING;

    public PraiseView(Context context) {
        this(context, null);
    }

    public PraiseView(Context context, @Nullable AttributeSet attr) {
        this(context, attr, 0);
    }

    public PraiseView(Context context, @Nullable AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initAttrs(context, attr);
    }

    /**
     * No cap by default. setMax lowers it, and both toggle and updateCount clamp the shown count
     * to it.
     */
    private int maxCount = Integer.MAX_VALUE;

    private void updateView() {

        // Falls back to built-in icons when the praise and un-praise image attributes are absent.
        if (praisedDrawable == null) {
            praisedDrawable = getResources().getDrawable(AppResources.AppDrawables.icon_praise_orange);
        }
        if (unPraisedDrawable == null) {
            unPraisedDrawable = getResources().getDrawable(AppResources.AppDrawables.icon_un_praise_gray);
        }
        icon.setImageDrawable(liked ? praisedDrawable : unPraisedDrawable);

        countText.setTextColorAndSize(textColor, textSize);
    }

    private void notifyListener() {
        callbackSent = true;
        if (listener != null) {
            // Sends whatever state peek returns from the history. Nothing is sent if it returns
            // null, but callbackSent is set either way.
            Boolean liked = likeHistory.peek();
            if (liked != null) {
                listener.onLikeChanged(liked, count);
            }
        }
    }

    //enlarge the touch area of the count text
    private void updateTouchArea() {

        // Posted so the hit rectangle is read after countText has been laid out. The delegate is
        // created and installed only once; later calls just refresh its rectangle. Insetting by
        // minus TOUCH_PADDING grows the rectangle, so a 40 by 20 hit rect becomes 56 by 36 at 8px.
        countText.post(new Runnable() {
            @Override
            public void run() {
                if (touchDelegate == null) {
                    touchDelegate = new ExpandedTouchDelegate(new Rect(), countText);
                    setTouchDelegate(touchDelegate);
                }
                countText.getHitRect(touchDelegate.getHitRect());
                touchDelegate.getHitRect().inset(-TOUCH_PADDING, -TOUCH_PADDING);
                touchDelegate.updateSlopRect();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (!enabled) return;
        toggle();
        // Only the first click after bind or reset reaches the listener; later clicks change the
        // view without notifying it.
        if (!callbackSent) {
            notifyListener();
        }
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        // Updates only the icon; the count is handled separately by setCount or toggle.
        icon.setImageDrawable(liked ? praisedDrawable : unPraisedDrawable);
    }

    public void setListener(LikeTextView.LikeChangeListener listener) {
        this.listener = listener;
        // Registers this view as its own click listener again, so clicks reach onClick.
        setOnClickListener(this);
    }

    public void setMax(int count) {
        this.maxCount = count;
    }


    private ImageView icon;
    private VerticalAnimateTextView countText;
    private Drawable unPraisedDrawable;
    private Drawable praisedDrawable;
    private int textSize;
    private int textColor;
    private int clickColor;
    public boolean enabled = true;
    private int count;

    private final BoundedQueue<Boolean> likeHistory = new BoundedQueue<>(HISTORY_SIZE);
    private boolean liked;
    private boolean callbackSent;
    private AnimatorSet animator;
    private ExpandedTouchDelegate touchDelegate;

    private LikeTextView.LikeChangeListener listener;

    public void reset() {
        callbackSent = false;
        likeHistory.clear();
        if (likeHistory.size() > 0) {
            notifyListener();
        }
    }

    private void initAttrs(Context context, @Nullable AttributeSet attr) {
        // The views are looked up before updateView runs, because updateView writes to both icon
        // and countText.
        inflate(context, AppResources.LayoutRes.layout_praise_view, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(PADDING, PADDING, PADDING, PADDING);
        setOnClickListener(this);

        icon = findViewById(AppResources.IdRes.iv_praise);
        countText = findViewById(AppResources.IdRes.scroll_text_praise);

        TypedArray arr = context.obtainStyledAttributes(attr, AppResources.StyleableRes.PraiseView);

        textSize = arr.getDimensionPixelSize(AppResources.StyleableRes.PraiseView_pv_textSize, ScreenAdapter.spToPx(12f));
        textColor = arr.getColor(AppResources.StyleableRes.PraiseView_pv_textColor, getResources().getColor(AppResources.ColorRes.color757575));
        praisedDrawable = arr.getDrawable(AppResources.StyleableRes.PraiseView_pv_praise_imageSrc);
        unPraisedDrawable = arr.getDrawable(AppResources.StyleableRes.PraiseView_pv_unPraise_imageSrc);
        clickColor = arr.getColor(AppResources.StyleableRes.PraiseView_pv_clickColor, getResources().getColor(AppResources.ColorRes.color1567f0));

        arr.recycle();

        updateView();

    }

    public void bind(LikeTextView.LikeChangeListener listener, boolean like, int count) {
        callbackSent = false;
        likeHistory.clear();
        // Negative counts are shown as 0. A null listener returns early and leaves any listener
        // set earlier in place.
        setCount(like, count <= 0 ? 0 : count);
        if (listener == null) return;
        setListener(listener);
    }

    public void bindWithClick(LikeTextView.LikeChangeListener listener, boolean like, int count, OnClickListener l) {
        countText.setClickTextColor(clickColor);
        bind(listener, like, count);
        countText.setOnClickListener(l);
        // The count text is clickable only when a listener is given, so a null listener leaves it
        // not clickable.
        countText.setClickable(l != null);
    }

    public void setCount(boolean liked, int count) {
        // The raw count is stored; only the displayed value is clamped, by updateCount.
        this.count = count;
        setLiked(liked);
        updateCount(count);
    }

    void updateCount(int count) {
        // Example: with maxCount 99, a count of 150 is shown as 99 and a count of -3 as 0.
        if (count >= maxCount) count = maxCount;
        countText.setNumber(count <= 0 ? 0 : count);
        updateTouchArea();
    }

    public void toggle() {
        setLiked(!liked);
        likeHistory.add(liked);
        // The pulse animation is built once; later clicks cancel any running pulse and start it
        // again.
        if (animator == null) {
            animator = AnimUtil.playPulse(icon);
        } else {
            animator.cancel();
        }
        animator.start();
        // Liking adds one only below maxCount, and unliking subtracts one only above 0. So with
        // count 5 and maxCount 5, a like leaves the count at 5.
        if (liked) {
            if (count < maxCount) {
                count++;
            }
        } else if (count > 0) {
            count--;
        }
        countText.updateNumber(count >= maxCount ? maxCount : count);
    }


}
