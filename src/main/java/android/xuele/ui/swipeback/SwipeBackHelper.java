package android.xuele.ui.swipeback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Closes an activity by a swipe from its left edge: the page follows the finger over the page
 * below and a release past the threshold finishes it. Below Android P the window is made
 * translucent so that the real page below shows; from P on a screenshot of it is shown instead.
 */
public class SwipeBackHelper {

    public interface Delegate {
        void onSwipeReleased();

        void onSwipeProgress(float progress);

        void scrollToFinish();

        void setBackgroundScreenshot(WeakReference<ImageView> imageRef);
    }

    private static final int EDGE_DP = 24;
    private static final int SHADOW_DP = 12;

    private final Activity activity;
    private final Delegate delegate;
    private final List<View> ignoredViews = new ArrayList<>();
    private boolean belowAndroidP;
    private boolean swipeEnabled;
    private boolean shadowEnabled;
    private boolean parallaxEnabled;
    private boolean animationEnabled;
    private float threshold = 0.3f;
    private boolean swiping;
    private boolean translucent;
    private int navigationBarHeight;
    private SwipeLayout layout;

    public SwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        // The activity sets its content in onCreate; the swipe layout goes around it afterwards.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                attach();
            }
        });
    }

    private void attach() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (layout != null || activity.isFinishing() || decor.getChildCount() == 0) {
            return;
        }
        View content = decor.getChildAt(0);
        // The window background moves onto the page, so the page below shows beside it.
        if (content.getBackground() == null) {
            content.setBackground(decor.getBackground());
        }
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        decor.removeView(content);
        layout = new SwipeLayout(activity, content);
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBelowBottom(navigationBarHeight);
    }

    public void setBelowAndroidP(boolean belowAndroidP) {
        this.belowAndroidP = belowAndroidP;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public void setParallaxEnabled(boolean parallaxEnabled) {
        this.parallaxEnabled = parallaxEnabled;
    }

    /** The share of the width past which a release closes the page. */
    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /** Whether the page slides back or out on release; otherwise it jumps. */
    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /** A swipe never starts on these views. */
    public void addIgnoredViews(View... views) {
        Collections.addAll(ignoredViews, views);
    }

    public boolean isSwiping() {
        return swiping;
    }

    public void handleBack() {
        if (layout == null || !swipeEnabled || !animationEnabled) {
            activity.finish();
            return;
        }
        layout.showBelow();
        scrollToFinishActivity();
    }

    /** The screenshot of the page below leaves out the navigation bar, so it ends above it. */
    public void onNavigationBarChanged(int height, boolean adjusted) {
        navigationBarHeight = height;
        if (layout != null) {
            layout.setBelowBottom(navigationBarHeight);
        }
    }

    public void scrollToFinishActivity() {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        };
        if (layout == null) {
            finish.run();
        } else {
            layout.settle(layout.getWidth(), finish);
        }
    }

    private boolean convertToTranslucent() {
        try {
            Class<?> listener = Class.forName("android.app.Activity$TranslucentConversionListener");
            Activity.class.getDeclaredMethod("convertToTranslucent", listener, ActivityOptions.class)
                    .invoke(activity, null, null);
            translucent = true;
        } catch (Exception e) {
            translucent = false;
        }
        return translucent;
    }

    private void convertFromTranslucent() {
        if (!translucent) {
            return;
        }
        try {
            Activity.class.getDeclaredMethod("convertFromTranslucent").invoke(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        translucent = false;
    }

    private class SwipeLayout extends FrameLayout {
        private final View content;
        private final ImageView below;
        private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.TRANSPARENT, 0x44000000});
        private final Rect rect = new Rect();
        private final int edge;
        private final int shadowWidth;
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean tracking;
        private int offset;

        SwipeLayout(Context context, View content) {
            super(context);
            this.content = content;
            float density = getResources().getDisplayMetrics().density;
            edge = (int) (EDGE_DP * density);
            shadowWidth = (int) (SHADOW_DP * density);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            below = new ImageView(context);
            below.setScaleType(ImageView.ScaleType.FIT_START);
            below.setVisibility(GONE);
            addView(below, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(content);
        }

        void setBelowBottom(int bottom) {
            ((LayoutParams) below.getLayoutParams()).bottomMargin = bottom;
            below.requestLayout();
        }

        void showBelow() {
            if (!(belowAndroidP && convertToTranslucent())) {
                below.setVisibility(VISIBLE);
                delegate.setBackgroundScreenshot(new WeakReference<>(below));
            }
        }

        private boolean inIgnoredView(float x, float y) {
            for (View view : ignoredViews) {
                if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y)) {
                    return true;
                }
            }
            return false;
        }

        private boolean startsSwipe(MotionEvent ev) {
            float dx = ev.getX() - downX;
            return tracking && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }

        private void startSwipe() {
            swiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            showBelow();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!swipeEnabled) {
                return false;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    tracking = !swiping && downX <= edge && !inIgnoredView(downX, downY);
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (startsSwipe(ev)) {
                        startSwipe();
                        return true;
                    }
                    return false;
                default:
                    tracking = false;
                    return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    return tracking;
                case MotionEvent.ACTION_MOVE:
                    if (!swiping) {
                        if (!startsSwipe(ev)) {
                            return tracking;
                        }
                        startSwipe();
                    }
                    moveTo((int) Math.max(0, ev.getX() - downX));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (swiping) {
                        release();
                    }
                    return true;
                default:
                    return true;
            }
        }

        private void moveTo(int x) {
            offset = Math.min(x, getWidth());
            content.setTranslationX(offset);
            if (parallaxEnabled) {
                below.setTranslationX((offset - getWidth()) / 3f);
            }
            invalidate();
            if (getWidth() > 0) {
                delegate.onSwipeProgress(offset / (float) getWidth());
            }
        }

        private void release() {
            swiping = false;
            if (offset >= getWidth() * threshold) {
                delegate.scrollToFinish();
                return;
            }
            settle(0, new Runnable() {
                @Override
                public void run() {
                    below.setVisibility(GONE);
                    below.setImageDrawable(null);
                    convertFromTranslucent();
                }
            });
            delegate.onSwipeReleased();
        }

        void settle(int target, final Runnable end) {
            if (!animationEnabled) {
                moveTo(target);
                end.run();
                return;
            }
            ValueAnimator animator = ValueAnimator.ofInt(offset, target);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    moveTo((Integer) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    end.run();
                }
            });
            animator.start();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (shadowEnabled && offset > 0) {
                shadow.setBounds(offset - shadowWidth, 0, offset, getHeight());
                shadow.draw(canvas);
            }
        }
    }
}
