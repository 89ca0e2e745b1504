/*
 * Pull-to-refresh header whose shown height follows the drag. Its int state (0 pull, 1 release, 2
 * refreshing, 3 done) drives the arrow, progress bar and tip text. onMove adds each drag delta to
 * the visible height and switches between states 0 and 1 around triggerHeight. onRelease either
 * enters state 2 and settles at triggerHeight, or collapses to zero; onRefreshComplete animates
 * back to zero and resets to state 0. The height is kept in the layout params of arrowContainer
 * and contentLayout, which subclasses may read and size differently.
 */
package net.fenrezo.android.common.widget.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.lib.R;

import java.util.Date;

public class ArrowRefreshHeader extends LinearLayout implements RefreshHeader {
    /**
     * Duration in milliseconds of each arrow flip.
     */
    private final int animDuration = 180;
    private ImageView arrowImage;
    private TextView tipsText;
    private ProgressBar progressBar;
    private Context context;
    private Animation rotateUp;
    private Animation rotateDown;
    /**
     * Visible height that must be exceeded for a release to refresh. It is taken from the measured
     * height at init, and CoverArrowRefreshHeader reassigns it.
     */
    public int triggerHeight;
    private String pullLabel, releaseLabel, refreshingLabel, doneLabel;
    // 0 normal, 1 release to refresh, 2 refreshing, 3 done
    private int state = 0;
    protected FrameLayout arrowContainer;
    protected LinearLayout contentLayout;

    public ArrowRefreshHeader(Context context) {
        super(context);
        init(context);
    }


    /**
     * Example, triggerHeight 120: visible 150 in state 1 enters state 2, animates to 120 and
     * returns true. Visible 80 animates to 0 and returns false. An already refreshing header
     * settles at 120 but returns false.
     */
    @Override
    public boolean onRelease() {
        getVisiableHeight();
        boolean isOnRefresh = false;
        if (getVisiableHeight() > triggerHeight && state < 2) {
            setState(2);
            isOnRefresh = true;
        }
        state = getState();
        int destHeight = 0;

        if (state == 2) {
            destHeight = triggerHeight;
        }
        animateHeight(destHeight, false);

        return isOnRefresh;
    }

    /**
     * Overridable hook called from init, so an override runs before the subclass's own field
     * initializers.
     */
    void addContainerView() {
        addView(arrowContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Buckets the elapsed seconds into the largest unit that fits and appends a unit suffix,
     * counting a month as 30 days and a year as 360. Times at or after now give the just-now text.
     * Example: 7200 s gives 2 hours; 100 days gives 3 months.
     */
    public static String formatRelativeTime(Date d) {
        long time = d.getTime();
        long now = System.currentTimeMillis();
        int sec = (int) ((now - time) / 1000);
        if (sec <= 0) {
            return "刚刚";
        }
        if (sec > 0 && sec < 60) {
            return sec + "秒前";
        }

        if (sec >= 60 && sec < 3600) {
            int min = sec / 60;
            return Math.max(min, 1) + "分钟前";
        }

        if (sec >= 3600 && sec < 3600 * 24) {
            int hour = sec / 3600;
            return hour + "小时前";
        }

        if (sec >= 3600 * 24 && sec < 3600 * 24 * 30) {
            int day = sec / 3600 / 24;
            return day + "天前";
        }
        if (sec >= 3600 * 24 * 30 && sec < 3600 * 24 * 30 * 12) {
            int month = sec / 3600 / 24 / 30;
            return month + "月前";
        }

        int year = sec / 3600 / 24 / 30 / 12;
        return year + "年前";

    }

    /**
     * Animates to zero and resets to state 0 on the frame that reaches zero.
     */
    public void restore() {
        animateHeight(0, true);
    }

    public int getState() {
        return state;
    }

    /**
     * Reads the container's layout height, the value setVisiableHeight writes;
     * CoverArrowRefreshHeader reads contentLayout instead.
     */
    public int getVisiableHeight() {
        return ((LinearLayout.LayoutParams) arrowContainer.getLayoutParams()).height;
    }

    public void setArrowImageView(int resId) {
        arrowImage.setImageResource(resId);
    }

    public void setHeaderText(String pull, String release, String refreshing, String done) {
        pullLabel = pull;
        releaseLabel = release;
        refreshingLabel = refreshing;
        doneLabel = done;
    }

    public boolean canRefresh(RecyclerView rv) {
        return true;
    }

    public void setProgressStyle(int style) {
    }


    /**
     * Returns early when the state is unchanged, and this.state keeps the old state until the end
     * so the branches can compare against it. State 0 hides arrow, progress and tip; state 1 flips
     * the arrow up and shows the tip; state 2 swaps the arrow for the progress bar; state 3 hides
     * everything.
     */
    public void setState(int state) {
        if (state == this.state)
            return;
        if (state == 2) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        switch (state) {
            case 0:
                if (this.state == 1) {
                    arrowImage.startAnimation(rotateDown);
                }
                if (this.state == 2) {
                    arrowImage.clearAnimation();

                }
                arrowImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                tipsText.setVisibility(View.GONE);

                tipsText.setText(pullLabel);
                break;
            case 1:
                if (this.state != 1) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUp);
                    tipsText.setVisibility(View.VISIBLE);

                    tipsText.setText(releaseLabel);
                }
                break;
            case 2:
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(refreshingLabel);
                break;
            case 3:
                tipsText.setVisibility(GONE);
                tipsText.setText(doneLabel);
                break;
            default:
        }
        this.state = state;
    }


    public void setTextColor(int color) {
        if (tipsText != null) {
            tipsText.setTextColor(color);
        }
    }

    /**
     * Negative heights clamp to zero; the container and the inner content get the same height so
     * they grow together.
     */
    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrowContainer.getLayoutParams();
        lp.height = height;
        arrowContainer.setLayoutParams(lp);

        FrameLayout.LayoutParams contentLp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLp.height = height;
        contentLayout.setLayoutParams(contentLp);
    }

    @Override
    public void onRefreshComplete() {
        restore();
    }

    /**
     * Example, triggerHeight 120: visible 100 with delta 30 gives 130 and state 1, and a following
     * delta of -30 gives 100 and state 0. A hidden header ignores upward deltas. States 2 and 3
     * still resize but keep their state.
     */
    @Override
    public void onMove(float delta) {
        if (getVisiableHeight() > 0 || delta > 0) {
            setVisiableHeight((int) delta + getVisiableHeight());
            if (state <= 1) // 未处于刷新状态，更新箭头
            {
                if (getVisiableHeight() > triggerHeight) {
                    setState(1);
                } else {
                    setState(0);
                }
            }
        }
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout without a parent and adds it through addContainerView before looking up
     * the arrow, tip and progress views. The lookups go through this view, so the layout must be
     * attached first.
     */
    private void init(Context context) {
        this.context = context;
        arrowContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_recycle_pulllist_header, null);
        contentLayout = arrowContainer.findViewById(R.id.ll_arrow_container);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        this.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        addContainerView();

        arrowImage = findViewById(R.id.head_arrowImageView);
        tipsText = findViewById(R.id.head_tipsTextView);
        progressBar = findViewById(R.id.head_progressBar);

        rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(animDuration);
        // Fill-after keeps the arrow at its end angle after each flip.
        rotateUp.setFillAfter(true);
        rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(animDuration);
        rotateDown.setFillAfter(true);

        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The threshold equals the header's measured height here; a subclass may overwrite it
        // after this constructor returns.
        triggerHeight = getMeasuredHeight();

        pullLabel = getResources().getString(R.string.pull_to_refresh_pull_label);
        releaseLabel = getResources().getString(R.string.pull_to_refresh_release_label);
        refreshingLabel = getResources().getString(R.string.pull_to_refresh_refreshing_label);
        doneLabel = getResources().getString(R.string.pull_to_refresh_done_label);
    }

    /**
     * Animates the visible height from its current value to targetHeight over 200 ms. With
     * restoreOnEnd, the state resets to 0 on the frame that reaches the target, before that height
     * is applied.
     */
    void animateHeight(final int targetHeight, final boolean restoreOnEnd) {
        ValueAnimator defaultAnimator = ValueAnimator.ofInt(getVisiableHeight(), targetHeight);
        defaultAnimator.setDuration(200);
        defaultAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if ((int) animation.getAnimatedValue() == targetHeight && restoreOnEnd) {
                    setState(0);
                }
                setVisiableHeight((int) animation.getAnimatedValue());
            }
        });
        defaultAnimator.start();
    }

}
