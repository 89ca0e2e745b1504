/*
 * Builds view animations and returns them unstarted, so the caller must call start on each
 * ObjectAnimator, ValueAnimator or AnimatorSet it gets back. Most helpers animate standard View
 * properties such as alpha, scale, rotation and translation. Several are built from smaller ones:
 * shake goes through shakeWithAmplitude into animateTranslationX, and playPulse goes through
 * playScale into scaleBoth. animateHeight and ViewWrapper change layout params instead, which
 * triggers a relayout that can move sibling views, not just a redraw of the view.
 */
package net.fenrezo.android.common.tools;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.AnimatorRes;
import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画工具类
 */
public class AnimUtil {

    // 先淡入，停留 delay 后淡出并隐藏；返回的动画集合未启动
    public static AnimatorSet fadeOut(final View view, long delay) {
        // The set runs 300 ms of fade-in, waits delay, then runs 300 ms of fade-out, so a delay of
        // 1000 gives 1600 ms in total.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator inAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        inAnimator.setDuration(300);
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
        outAnimator.setDuration(300);
        outAnimator.setStartDelay(delay);
        outAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden only after the fade-out, and its alpha stays at 0, so showing
                // it again later also needs the alpha restored.
                view.setVisibility(View.GONE);
            }
        });
        set.playSequentially(inAnimator, outAnimator);
        return set;
    }

    public static AnimatorSet scaleBoth(long duration, View view, float... scales) {
        AnimatorSet set = new AnimatorSet();
        // The same keyframes drive both axes, so the view scales uniformly; with a single value
        // the animator starts from the view's current scale.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, scales);
        scaleX.setDuration(duration);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, scales);
        scaleY.setDuration(duration);
        List<Animator> animatorList = new ArrayList<>(2);
        animatorList.add(scaleX);
        animatorList.add(scaleY);
        set.playTogether(animatorList);
        return set;
    }

    public static AnimatorSet fadeAndScale(View view, long duration, float from, float to, float... scales) {
        AnimatorSet set = new AnimatorSet();
        // Alpha and both scale axes share one duration and finish together; from and to fix the
        // alpha ends, while scales may hold any number of keyframes.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
        alpha.setDuration(duration);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, scales);
        scaleX.setDuration(duration);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, scales);
        scaleY.setDuration(duration);
        List<Animator> animatorList = new ArrayList<>(3);
        animatorList.add(alpha);
        animatorList.add(scaleX);
        animatorList.add(scaleY);
        set.playTogether(animatorList);
        return set;
    }

    public static ObjectAnimator rotateInfinitely(View view, float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, from, to);
        animator.setDuration(duration);
        // A linear interpolator keeps the speed constant, so each restart shows no easing; going
        // from 0 to 360 over 1000 ms gives one seamless turn per second.
        animator.setInterpolator(new LinearInterpolator());
        // With an infinite repeat, the animation stops only when the caller cancels or ends it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    public static ObjectAnimator animateTranslationX(View view, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, values);
        // The duration is fixed at 500 ms; callers who need another length call setDuration on the
        // result.
        animator.setDuration(500);
        return animator;
    }

    public static ObjectAnimator animateTranslationY(View view, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, values);
        animator.setDuration(400);
        return animator;
    }

    /**
     * The amplitude is a pixel value. The keyframes alternate +a
     * and -a four times and end at 0, so the view comes to rest. Translation is absolute, so any
     * earlier translationX is replaced.
     */
    public static ObjectAnimator shakeWithAmplitude(View view, int amplitude) {
        return animateTranslationX(view, amplitude, -amplitude, amplitude, -amplitude, amplitude, -amplitude, amplitude, -amplitude, 0);
    }

    public static ObjectAnimator shake(View view) {
        // The amplitude is 10 dp turned into pixels by ScreenAdapter, so the shake distance
        // follows screen density.
        int dp10InPixel = ScreenAdapter.dpToPx(10.0F);
        ObjectAnimator animator = shakeWithAmplitude(view, dp10InPixel);
        return animator;
    }

    public static AnimatorSet playPulse(View view) {
        // The keyframes overshoot to 1.3, undershoot to 0.9 and settle at 1; with four values,
        // playScale gives 4 × 200 = 800 ms.
        AnimatorSet set = playScale(view, 1, 1.3f, 0.9f, 1);
        return set;
    }

    public static AnimatorSet playScale(View view, float... values) {
        // Null or empty input returns null instead of a set, so callers must check before starting
        // it.
        if (values == null || values.length == 0) {
            return null;
        }
        // The duration grows by 200 ms per keyframe with a 400 ms floor: one or two values give
        // 400 ms, three give 600 ms.
        AnimatorSet set = scaleBoth(Math.max(values.length * 200, 400), view, values);
        return set;
    }

    public static AnimatorSet rotateAndScale(View view, long duration, float fromScale, float toScale, float... rotates) {
        AnimatorSet set = new AnimatorSet();
        // Rotation takes any number of keyframes, while both scale axes go from fromScale to
        // toScale; all three share the duration and run together.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(view, View.ROTATION, rotates);
        rotate.setDuration(duration);
        ObjectAnimator scaleFrom = ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, toScale);
        scaleFrom.setDuration(duration);
        ObjectAnimator scaleTo = ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, toScale);
        scaleTo.setDuration(duration);
        List<Animator> list = new ArrayList<>(3);
        list.add(rotate);
        list.add(scaleFrom);
        list.add(scaleTo);
        set.playTogether(list);
        return set;
    }


    public static ObjectAnimator animateAlpha(View view, long duration, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, values);
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator loadAnimator(Context context, @AnimatorRes int animatorResId, Object target) {
        // The cast needs the resource's root to inflate to an ObjectAnimator; an animator set or a
        // plain value animator throws ClassCastException here.
        ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, animatorResId);
        animator.setTarget(target);
        // The ARGB evaluator replaces any evaluator set in the resource, so values are blended as
        // colors and the resource should hold color ints.
        animator.setEvaluator(new ArgbEvaluator());
        return animator;
    }


    /**
     * 高度改变的动画
     *
     * @param targetView 目标view
     * @param from       View起始高度
     * @param to         View终点高度
     * @param during     动画时长
     * @return {@link ValueAnimator}
     */
    public static ValueAnimator animateHeight(final View targetView, int from, int to, long during) {
        // The value steps through ints between the two heights, and each frame writes it into the
        // view's current layout params.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                // A view without layout params, such as one not yet added to a parent, skips that
                // frame instead of failing.
                if (layoutParams == null) {
                    return;
                }
                layoutParams.height = animatedValue;
                // Setting the params again requests a layout, which is what makes the new height
                // show.
                targetView.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(during);
        return valueAnimator;
    }

    /**
     * Exposes the layout-param width, height and right margin as getter/setter pairs, the naming
     * shape ObjectAnimator uses to find a property by name.
     */
    public static class ViewWrapper {

        /**
         * Sentinel returned when the target or its params are missing; the setters ignore it, so
         * writing an unread value back changes nothing.
         */
        private static final int VALUE_NOT_SET = -3301;

        private final View mTarget;

        public ViewWrapper(View mTarget) {
            this.mTarget = mTarget;
        }

        public int getHeight() {
            int height = VALUE_NOT_SET;
            if (mTarget != null && mTarget.getLayoutParams() != null) {
                // This is the requested height from the layout params, not the measured one, so it
                // can be MATCH_PARENT or WRAP_CONTENT, which are negative constants.
                height = mTarget.getLayoutParams().height;
            }
            return height;
        }

        @Keep
        public int getMarginRight() {
            int marginRight = VALUE_NOT_SET;
            // Only margin-aware layout params carry a right margin; any other kind yields the
            // sentinel.
            if (mTarget != null && mTarget.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                marginRight = ((ViewGroup.MarginLayoutParams) mTarget.getLayoutParams()).rightMargin;
            }
            return marginRight;
        }

        public int getWidth() {
            int width = VALUE_NOT_SET;
            if (mTarget != null && mTarget.getLayoutParams() != null) {
                width = mTarget.getLayoutParams().width;
            }
            return width;
        }

        @Keep
        public void setHeight(int height) {
            if (height == VALUE_NOT_SET) {
                return;
            }
            if (mTarget != null && mTarget.getLayoutParams() != null) {
                mTarget.getLayoutParams().height = height;
                // Writing the params field directly does not relayout the view, so requestLayout
                // is needed for the new size to appear.
                mTarget.requestLayout();
            }
        }

        @Keep
        public void setMarginRight(int rightMargin) {
            if (rightMargin == VALUE_NOT_SET) {
                return;
            }
            if (mTarget != null && mTarget.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) mTarget.getLayoutParams()).rightMargin = rightMargin;
                mTarget.requestLayout();
            }
        }

        public void setWidth(int width) {
            if (width == VALUE_NOT_SET) {
                return;
            }
            if (mTarget != null && mTarget.getLayoutParams() != null) {
                mTarget.getLayoutParams().width = width;
                mTarget.requestLayout();
            }
        }

    }
}
