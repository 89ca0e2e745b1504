/*
 * Fades two child bars from 0.8 to 0.2 alpha, either blinking until stopped (startBlink,
 * stopBlink) or fading once and then hiding the view (flashOnce). Both children share one
 * AlphaAnimation, so they stay in step. Each start method reconfigures that animation. The active
 * flag makes stopBlink a no-op when idle, and makes flashOnce a no-op while anything is running.
 */
package net.fenrezo.android.ui.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.core.lib.ui.R;

/**
 * 最后时刻 闪烁view
 */
public class EmergencyTimeView extends FrameLayout {

    private View leftView;
    private View rightView;
    private AlphaAnimation blinkAnimation;
    private boolean active;

    private void initView() {
        inflate(getContext(), R.layout.view_time_emergency, this);
        leftView = findViewById(R.id.v_left);
        rightView = findViewById(R.id.v_right);
        // One pass takes 500 ms, and REVERSE with this repeat count makes it swing 0.8 to 0.2 and
        // back until cancelled.
        blinkAnimation = new AlphaAnimation(0.8f, 0.2f);
        blinkAnimation.setDuration(500);
        blinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        blinkAnimation.setRepeatCount(Integer.MAX_VALUE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
    }

    public void startBlink() {
        active = true;
        setVisibility(VISIBLE);
        // Drops the end listener a previous flashOnce left behind, so its end cannot hide the view
        // or clear active during the blink. The repeat settings are restored because flashOnce set
        // the count to 0.
        blinkAnimation.setAnimationListener(null);
        blinkAnimation.setRepeatCount(Integer.MAX_VALUE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        rightView.startAnimation(blinkAnimation);
        leftView.startAnimation(blinkAnimation);

    }

    public void stopBlink() {
        if (!active) {
            return;
        }
        active = false;
        setVisibility(GONE);
        blinkAnimation.cancel();
    }

    public void flashOnce() {
        //还在闪闪烁烁,就不再做
        if (active) {
            return;
        }
        active = true;
        setVisibility(VISIBLE);

        // A count of 0 gives a single 500 ms fade, after which the listener hides the view and
        // clears active so a later flash or blink can start.
        blinkAnimation.setRepeatCount(0);
        blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                active = false;
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rightView.startAnimation(blinkAnimation);
        leftView.startAnimation(blinkAnimation);

    }

    public EmergencyTimeView(Context context) {
        super(context);
        initView();
    }

    public EmergencyTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmergencyTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
