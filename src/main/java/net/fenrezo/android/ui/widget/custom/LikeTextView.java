/*
 * Shows a like icon and a count, flips both at once when tapped, and reports each new state to a
 * listener one request at a time. A tap runs toggleLike, which updates the icon and count, plays a
 * pulse animation and adds the new state to pendingQueue. If no request is outstanding,
 * notifyChanged marks one as outstanding and passes the queue head to the listener. The caller
 * must then call finishRequest, or revertOnError on failure, which removes the head and sends the
 * next queued state if one is waiting.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AppResources.ColorRes;
import app.api.AppResources.DrawableRes;
import app.api.AppResources.IdRes;
import app.api.AppResources.LayoutIds;
import app.api.AppResources.StyleableRes;
import app.ui.base.BoundedQueue;
import app.editor.latex.ExpandedTouchDelegate;

import net.fenrezo.android.common.tools.AnimUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.common.tools.ToastUtils;

public class LikeTextView extends LinearLayout {

    /**
     * Capacity given to the queue of toggled states waiting to be reported.
     */
    private static final int QUEUE_CAPACITY = 2;

    private boolean liked;
    private int likeCount;
    /**
     * Upper bound for the shown number and for increments in toggleLike.
     */
    private int maxCount = Integer.MAX_VALUE;

    private TextView likeText;
    private ImageView likeIcon;
    /**
     * When false, taps are ignored by the click listener installed in setListener.
     */
    public boolean canClick = true;

    private Drawable likedDrawable;
    private Drawable unlikedDrawable;

    private AnimatorSet animatorSet;
    /**
     * True from the moment a state is handed to the listener until finishRequest runs.
     */
    private boolean requesting;
    private LikeChangeListener listener;
    private int clickColor;

    private final int hitSlop = ScreenAdapter.dpToPx(8f);
    private ExpandedTouchDelegate touchDelegate;

    private final BoundedQueue<Boolean> pendingQueue = new BoundedQueue<>(QUEUE_CAPACITY);

    public LikeTextView(Context context) {
        this(context, null);
    }

    public LikeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * Only replaces the drawables; the shown icon changes at the next setLiked call.
     */
    public void setLikeIcon(int liked, int unliked) {
        likedDrawable = getResources().getDrawable(liked);
        unlikedDrawable = getResources().getDrawable(unliked);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        likeIcon.setImageDrawable(liked ? likedDrawable : unlikedDrawable);
    }

    public void setListener(LikeChangeListener listener) {
        this.listener = listener;

        // Taps are handled only after a listener is set, and each call replaces the previous click
        // listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canClick) {
                    return;
                }
                toggleLike();

                // 请求时不回调
                if (!requesting) {
                    notifyChanged();
                }
            }
        });
    }

    public void setMax(int max) {
        this.maxCount = max;
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        likeText.setPadding(left, top, right, bottom);
    }

    /**
     * Reads the head without removing it, and passes the current count rather than the count at
     * the time of the tap. Example: two quick taps from unliked with count 10 queue true then
     * false; the first is reported with 11, and finishRequest later reports false with 10.
     */
    private void notifyChanged() {
        requesting = true;

        if (listener != null) {
            Boolean flag = pendingQueue.peek();
            if (flag != null) {
                listener.onLikeChanged(flag, likeCount);
            }
        }
    }

    private void expandTouchArea() {
        // Posted so it runs after likeText has been laid out and has a real hit rectangle.
        likeText.post(new Runnable() {
            @Override
            public void run() {
                if (touchDelegate == null) {
                    touchDelegate = new ExpandedTouchDelegate(new Rect(), likeText);
                    setTouchDelegate(touchDelegate);
                }
                // Overwriting the rectangle before insetting keeps repeated calls from growing it
                // further each time.
                likeText.getHitRect(touchDelegate.getHitRect());

                //扩大点击区域范围
                Rect hitDrawableBounds = touchDelegate.getHitRect();
                // Negative inset grows the rectangle by hitSlop (8dp) on every side, so the tap
                // area becomes 16dp wider and taller.
                hitDrawableBounds.inset(-hitSlop, -hitSlop);
                touchDelegate.updateSlopRect();
            }
        });
    }

    public void finishRequest() {
        requesting = false;
        // Drops the state that was just reported, so the next peek returns the following one.
        pendingQueue.removeHead();

        // 若还有排队等待的请求则继续发出
        if (pendingQueue.size() > 0) {
            notifyChanged();
        }

    }

    public LikeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Attached to this layout, so the returned view is this layout and both children are found
        // inside it.
        View view = LayoutInflater.from(context).inflate(LayoutIds.like_text_view, this, true);

        likeIcon = view.findViewById(IdRes.like_imageView);
        likeText = view.findViewById(IdRes.like_textView);

        clickColor = getResources().getColor(ColorRes.color1567f0);
        if (attrs == null) {
            return;
        }
        // Without attrs the drawables stay null until they are set in code, and clickColor keeps its default.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.LikeTextView);

        likedDrawable = a.getDrawable(StyleableRes.LikeTextView_likedImage);
        unlikedDrawable = a.getDrawable(StyleableRes.LikeTextView_unLikedImage);

        int padding = a.getDimensionPixelSize(StyleableRes.LikeTextView_likeImagePadding, 0);
        int leftMargin = a.getDimensionPixelSize(StyleableRes.LikeTextView_likeTextMarginLeft, 0);
        int textSize = a.getDimensionPixelSize(StyleableRes.LikeTextView_likeTextSize, 0);

        clickColor = a.getColor(StyleableRes.LikeTextView_clickColor, getResources().getColor(ColorRes.color1567f0));

        a.recycle();

        likeIcon.setPadding(padding, padding, padding, padding);

        if (leftMargin > 0) {
            ViewGroup.LayoutParams lp = likeText.getLayoutParams();
            // The cast holds because likeText was inflated into this LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
            params.leftMargin = leftMargin;
            likeText.setLayoutParams(params);
        }

        // Zero means the attribute was not given, so the layout's own size is kept; the value is
        // already in pixels, hence COMPLEX_UNIT_PX.
        if (textSize != 0) {
            likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public void bindData(LikeChangeListener listener, boolean isLiked, int likeCount) {
        // Negative counts are shown and stored as 0.
        setLikeState(isLiked, likeCount <= 0 ? 0 : likeCount);

        // A null listener leaves any earlier listener and click handling in place.
        if (listener == null) return;

        setListener(listener);
    }

    public void bindDataWithClick(LikeChangeListener listener, boolean isLiked, int likeCount, OnClickListener clickListener) {
        bindData(listener, isLiked, likeCount);

        // With a handler the count text becomes its own tap target in clickColor with a pressed
        // background; otherwise it is grey and not clickable.
        if (clickListener != null) {
            likeText.setOnClickListener(clickListener);
            likeText.setTextColor(clickColor);
            likeText.setBackgroundDrawable(getResources().getDrawable(DrawableRes.transparent_gray_selector));
        } else {
            likeText.setOnClickListener(null);
            // Comes after setOnClickListener because that call marks the view clickable even when
            // given null.
            likeText.setClickable(false);
            likeText.setBackgroundDrawable(null);
            likeText.setTextColor(getResources().getColor(ColorRes.color757575));
        }
    }

    /**
     * Stores the raw count; only the shown text is capped, so with maxCount 99 and a count of 150
     * the text reads 99 while likeCount stays 150.
     */
    public void setLikeState(boolean isLiked, int likeCount) {
        this.likeCount = likeCount;
        setLiked(isLiked);
        setCount(likeCount);
    }

    void setCount(int likeCount) {
        if (likeCount >= maxCount) {
            likeCount = maxCount;
        }
        // Zero and negative counts are shown as 0.
        likeText.setText(likeCount > 0 ? String.valueOf(likeCount) : "0");

        // The text width may have changed, so the enlarged tap area is recomputed.
        expandTouchArea();
    }

    /**
     * likeCount is the count the caller holds before reverting; isAdd true means a like failed, so
     * count 11 becomes unliked with 10, while a failed unlike at 10 becomes liked with 11.
     */
    public void revertOnError(boolean isAdd, int likeCount, String errorMsg) {
        finishRequest();

        ToastUtils.showMessageOrDefault(errorMsg, "操作失败，请重试");

        if (isAdd) {
            setLikeState(false, likeCount - 1);
        } else {
            setLikeState(true, likeCount + 1);
        }
    }

    public void toggleLike() {
        boolean isLike = !liked;

        setLiked(isLike);
        // liked already holds the new state here, so the queue records the state after the tap.
        pendingQueue.add(liked);

        if (animatorSet == null) {
            animatorSet = AnimUtil.playPulse(this);
        } else {
            // One animator is created and reused; cancelling first lets rapid taps restart the
            // pulse from the beginning.
            animatorSet.cancel();
        }
        animatorSet.start();

        if (isLike) {
            // At the cap a like leaves the count unchanged, so with maxCount 5 and count 5 it
            // stays 5.
            if (likeCount < maxCount) {
                likeCount++;
            }
        } else {
            likeCount--;
        }
        setCount(likeCount);
    }

    public interface LikeChangeListener {
        void onLikeChanged(boolean currState, int currCount);
    }
}
