/*
 * Vertical ticker that cycles through a caller-supplied number of items by sliding one item view
 * up and the next one in. Two views inflated from viewLayoutRes are stacked with setY; a
 * ValueAnimator moves both by itemHeight, and when it ends the views snap back and are rebound
 * through ItemBinder, current to the new position and next to the one after. A Handler message
 * drives the loop: startAutoScroll schedules it, and each message starts the animation and
 * schedules the next. setItems must run first, since it creates the views and sets the binder that
 * startAutoScroll checks.
 */
package net.fenrezo.android.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.AppResources;
import app.util.CommonUtils;

public class VerticalAutoAnimLayout extends FrameLayout {

    private static final int SWITCH_MESSAGE = 3301;
    //item轮换间隔
    private int existDuration;
    //动画效果变更持续时间
    private int animateDuration;
    //item显示控件高度 单位为px
    private int itemHeight;
    /**
     * Layout inflated for each item view; 0 means the attribute was not set.
     */
    private int viewLayoutRes;


    private View currentView, nextView;
    /**
     * Index bound to the visible view; it wraps, so with 3 items it goes 0, 1, 2, 0.
     */
    private int position;
    private int itemCount;
    private ValueAnimator animator;

    private Handler handler;
    private Context context;

    private ItemBinder callback;

    public VerticalAutoAnimLayout(@NonNull Context context) {
        super(context);
        initAttrs(context, null);
    }

    public int getPosition() {
        return position;
    }

    private int nextPosition() {
        int pos = position + 1;
        return pos >= itemCount ? 0 : pos;
    }

    /**
     * Runs once: the currentView check makes later calls keep the same two views and animator.
     */
    private void setupAnimator() {
        if (currentView != null) {
            return;
        }
        currentView = createItemView();
        nextView = createItemView();
        animator = ValueAnimator.ofFloat(0, itemHeight);
        animator.setDuration(animateDuration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide has left next where current was, so instead of swapping references the
                // views return to their start positions and are rebound one position ahead.
                position = nextPosition();

                currentView.setY(0);
                callback.bindView(currentView, position);

                nextView.setY(itemHeight);
                callback.bindView(nextView, nextPosition());
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With itemHeight 100, halfway through the offset is 50, so current sits at -50
                // and next at 50.
                float offset = (float) animation.getAnimatedValue();
                currentView.setY(-offset);
                nextView.setY(itemHeight - offset);
            }
        });
    }

    public void startAutoScroll() {
        if (callback == null) {
            return;
        }
        if (itemCount <= 1) {
            return;
        }
        handler.removeMessages(SWITCH_MESSAGE);
        handler.sendEmptyMessageDelayed(SWITCH_MESSAGE, existDuration);
    }

    public void stopAutoScroll() {
        if (callback == null) {
            return;
        }
        handler.removeMessages(SWITCH_MESSAGE);
    }

    public void initAttrs(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.VerticalAutoAnimLayout);
        itemHeight = typedArray.getDimensionPixelSize(AppResources.StyleableRes.VerticalAutoAnimLayout_val_itemHeight, getResources().getDimensionPixelSize(AppResources.DimenRes.verticalAutoAnimHeight));
        existDuration = typedArray.getInt(AppResources.StyleableRes.VerticalAutoAnimLayout_val_existDuration, 3000);
        viewLayoutRes = typedArray.getResourceId(AppResources.StyleableRes.VerticalAutoAnimLayout_val_viewLayoutRes, 0);
        animateDuration = typedArray.getInt(AppResources.StyleableRes.VerticalAutoAnimLayout_val_animateDuration, 600);
        typedArray.recycle();

        // The delay is measured from one animation start to the next, so adding the animation time
        // keeps each item still for the full existDuration: with the defaults, 3000 + 600 = 3600
        // ms.
        existDuration += animateDuration;
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what != SWITCH_MESSAGE) {
                    return;
                }
                // The loop stops here when there is no animator or at most one item, and
                // reschedules itself only after starting an animation.
                if (animator == null) {
                    return;
                }
                if (itemCount <= 1) {
                    return;
                }
                animator.start();
                handler.sendEmptyMessageDelayed(SWITCH_MESSAGE, existDuration);
            }
        };
        if (viewLayoutRes == 0 && CommonUtils.isDevBuild()) {
            throw new RuntimeException("mViewLayoutRes 必须要赋值");
        }
    }

    public VerticalAutoAnimLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public VerticalAutoAnimLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public void setItems(int itemCount, ItemBinder callback) {
        setupAnimator();
        // Any end callback that cancel triggers runs against the old items; the resets below then
        // put position and both views back to the start.
        animator.cancel();
        this.itemCount = itemCount;
        this.callback = callback;
        handler.removeMessages(SWITCH_MESSAGE);
        position = 0;
        currentView.setY(0);
        nextView.setY(itemHeight);
        stopAutoScroll();
        // A single item is bound and left still; otherwise items 0 and 1 fill current and next and
        // the cycle starts.
        if (itemCount == 1) {
            callback.bindView(currentView, 0);
        } else {
            this.callback.bindView(currentView, 0);
            this.callback.bindView(nextView, 1);
            startAutoScroll();
        }
    }

    View createItemView() {
        View view = LayoutInflater.from(context).inflate(viewLayoutRes, null);
        // Each view spans the width and is exactly itemHeight tall; both overlap at the top until
        // setY moves them.
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        return view;
    }

    public interface ItemBinder {
        void bindView(View view, int position);
    }
}
