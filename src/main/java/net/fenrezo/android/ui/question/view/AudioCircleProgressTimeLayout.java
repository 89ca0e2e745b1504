/*
 * Audio play button that starts and stops the shared AudioPlayerManager and mirrors its callbacks
 * in the UI. A tap in the idle state asks the manager to play the configured path with this view
 * as listener; a tap in any other state asks it to stop. updateState switches the icon, label and
 * progress ring. A linear ValueAnimator drives the ring from 0 to PROGRESS_MAX, while onProgress
 * shows the remaining time.
 */
package net.fenrezo.android.ui.question.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.api.AppResources;
import app.player.AudioPlayerManager;
import app.player.PlaybackListener;

import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.TimeFormatter;
import net.fenrezo.android.ui.widget.custom.RoundProgressBar;

/**
 * Round play button that shows a progress ring and a countdown. State follows the player
 * callbacks: onLoading sets preparing, onPlay sets playing, and onRelease sets idle.
 */
public class AudioCircleProgressTimeLayout extends LinearLayout implements View.OnClickListener,
        PlaybackListener, ValueAnimator.AnimatorUpdateListener {

    private ImageView iconView;
    private RoundProgressBar progressBar;
    private TextView timeView;
    private String audioPath;
    /**
     * One of the STATE_ constants. Only updateState writes it, and onClick reads it to choose
     * between play and stop.
     */
    private int state;
    /**
     * Resolution of the progress ring. The animator's values 0 to 1000 map onto a ring whose
     * maximum is also 1000.
     */
    private static final int PROGRESS_MAX = 1000;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;

    private ValueAnimator progressAnimator;
    private int playIconRes;
    private int stopIconRes;
    private String defaultText;


    public AudioCircleProgressTimeLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public AudioCircleProgressTimeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AudioCircleProgressTimeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(AppResources.LayoutIds.audio_play_wrapper_layout, this);
        // The icons fall back to the built-in play and stop drawables. A missing or empty label
        // falls back to a fixed default text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.AudioCircleProgressTimeLayout);
        playIconRes = typedArray.getResourceId(AppResources.StyleableRes.AudioCircleProgressTimeLayout_acpt_play_icon_res,
                AppResources.AppDrawables.c2_ic_play);
        stopIconRes = typedArray.getResourceId(AppResources.StyleableRes.AudioCircleProgressTimeLayout_acpt_stop_icon_res,
                AppResources.AppDrawables.c2_ic_stop);
        defaultText = typedArray.getString(AppResources.StyleableRes.AudioCircleProgressTimeLayout_acpt_default_text);
        typedArray.recycle();
        if (TextUtils.isEmpty(defaultText)) {
            defaultText = "我的录音";
        }
        iconView = findViewById(AppResources.IdRes.iv_audioPlay_icon);
        progressBar = findViewById(AppResources.IdRes.rpb_audioPlay_progress);
        progressBar.updateProgress(0, PROGRESS_MAX);
        timeView = findViewById(AppResources.IdRes.tv_audioPlay_time);
        findViewById(AppResources.IdRes.fl_audioPlay_container).setOnClickListener(this);
        // Linear from 0 to PROGRESS_MAX. Its duration is only set in onPlay, from the player's
        // duration.
        progressAnimator = new ValueAnimator();
        progressAnimator.setIntValues(0, PROGRESS_MAX);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(this);
        updateState(STATE_IDLE);
    }

    private void startPlay() {
        AudioPlayerManager.getInstance().play(audioPath, this);
    }

    @Override
    public void onLoaded() {

    }

    @Override
    public void onPlay() {
        updateState(STATE_PLAYING);
        // A negative duration from the manager is clamped to 0 before it becomes the animator's
        // duration.
        long max = AudioPlayerManager.getInstance().getDuration();
        max = Math.max(max, 0);
        progressAnimator.setDuration(max);
    }

    @Override
    public void onLoading() {
        updateState(STATE_PREPARING);
    }

    @Override
    public void onProgress(int progress, int max) {
        // Shows time left rather than elapsed: with max 10000 and progress 4000 it formats 6000
        // ms.
        long time = max - progress;
        timeView.setText(TimeFormatter.formatMsFromMillis(time));
    }

    @Override
    public void onComplete() {

    }

    /**
     * The player is given the lifecycle owner found from this view's context.
     */
    @Override
    public LifecycleOwner getAudioOwner() {
        return ActivityUtil.getLifecycleOwner(getContext());
    }

    @Override
    public void onRelease() {
        updateState(STATE_IDLE);
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * Stopping is left to the manager. The view returns to idle only when onRelease arrives.
     */
    public void stopPlay() {
        AudioPlayerManager.getInstance().stop();
    }

    private void updateState(int state) {
        this.state = state;
        switch (state) {
            case STATE_IDLE:
                // Idle resets everything: the play icon, the default label, an empty ring and a
                // cancelled animator.
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(playIconRes);
                timeView.setText(defaultText);
                progressBar.setValue(0);
                progressAnimator.cancel();
                break;
            case STATE_PREPARING:
                // While preparing, the icon is hidden, leaving only the ring and label.
                iconView.setVisibility(GONE);
                break;
            case STATE_PLAYING:
                iconView.setVisibility(VISIBLE);
                iconView.setImageResource(stopIconRes);
                progressAnimator.start();
                break;
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animator frame copies its integer value straight into the ring.
        progressBar.setValue((Integer) animation.getAnimatedValue());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.fl_audioPlay_container) {
            // Preparing counts as not idle, so a tap while loading stops playback rather than
            // starting it.
            if (state == STATE_IDLE) {
                startPlay();
            } else {
                stopPlay();
            }
        }
    }

    /**
     * Takes effect on the next switch to idle, since the label is only written there.
     */
    public void setAudioDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }
}
