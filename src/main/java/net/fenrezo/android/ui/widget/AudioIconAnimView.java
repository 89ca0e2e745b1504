/*
 * A speaker icon that plays or pauses the audio at mUrl through the shared AudioPlayerManager and
 * redraws itself from the player's PlaybackListener callbacks. Clicks and playAudio both call
 * toggle with this view as listener, so the manager drives the icon. onLoading shows the spinner,
 * onLoaded and onPlay show the play drawable and onPlay starts its animation, and onComplete and
 * onRelease return to the pause drawable. mPlaying is changed only by those callbacks, so the
 * guards in playAudio and pauseAudio follow what the player last reported, and setAudioUrl has to
 * come before playback.
 */
package net.fenrezo.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.api.AppResources;
import app.player.PlaybackListener;
import app.player.AudioPlayerManager;

import net.fenrezo.android.common.tools.ActivityUtil;

/**
 * 音频播放时 的 动画效果
 */

public class AudioIconAnimView extends FrameLayout implements PlaybackListener {

    private ImageView mAnimView;

    private ProgressBar mLoadingView;

    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;

    private String mUrl;
    private boolean mPlaying;
    private boolean mShowLoadingStatus;

    public AudioIconAnimView(Context context) {
        super(context);
        initView(context, null);
    }

    public AudioIconAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);

    }

    public AudioIconAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, @Nullable AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.ui_view_audio_speaker_anim, this, true);
        mAnimView = view.findViewById(AppResources.IdRes.iv_audio_play_anim);
        mLoadingView = view.findViewById(AppResources.IdRes.pb_audio_play_anim);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.AudioIconAnimView);
        // onPlay casts this drawable to AnimationDrawable, so it has to be an animation list.
        mPlayDrawable = typedArray.getDrawable(AppResources.StyleableRes.AudioIconAnimView_aiv_playAnimDrawable);
        mPauseDrawable = typedArray.getDrawable(AppResources.StyleableRes.AudioIconAnimView_aiv_pauseIconDrawable);
        // The loading spinner is shown unless the attribute turns it off.
        mShowLoadingStatus = typedArray.getBoolean(AppResources.StyleableRes.AudioIconAnimView_aiv_showLoadingStatus, true);
        typedArray.recycle();
        setOnClickListener(v -> {
            // The click toggles without checking mPlaying, leaving the choice between play and
            // pause to the manager.
            AudioPlayerManager.getInstance().toggle(mUrl, this);
        });
        // Starts idle, showing the pause drawable.
        mAnimView.setImageDrawable(mPauseDrawable);
    }


    public void setAudioUrl(String audioUrl) {
        mUrl = audioUrl;
    }

    public void playAudio() {
        // Skipped once onPlay has been reported, so a clip that is already playing is not toggled.
        if (mPlaying) {
            return;
        }
        AudioPlayerManager.getInstance().toggle(mUrl, this);
    }

    public void stopAudio() {
        // Stops the shared player whatever it is playing, unlike releaseAudio, which first
        // requires a URL to be set.
        AudioPlayerManager.getInstance().stop();
    }

    public void pauseAudio() {
        // Skipped when no URL is set or the player has not reported onPlay.
        if (TextUtils.isEmpty(mUrl) || !mPlaying) {
            return;
        }
        AudioPlayerManager.getInstance().pause();
    }

    public void releaseAudio() {
        if (!TextUtils.isEmpty(mUrl)) {
            AudioPlayerManager.getInstance().stop();
        }
    }

    @Override
    public LifecycleOwner getAudioOwner() {
        // Resolves the lifecycle owner from this view's context for the manager.
        return ActivityUtil.getLifecycleOwner(getContext());
    }

    @Override
    public void onRelease() {
        mPlaying = false;
        mLoadingView.setVisibility(GONE);
        mAnimView.setImageDrawable(mPauseDrawable);
        mAnimView.setVisibility(VISIBLE);
    }

    @Override
    public void onLoading() {
        // Without loading status, the icon stays unchanged until onLoaded.
        if (mShowLoadingStatus) {
            mAnimView.setVisibility(GONE);
            mLoadingView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLoaded() {
        // Shows the play drawable without starting it; the animation only runs from onPlay, and
        // mPlaying stays unchanged.
        mAnimView.setVisibility(VISIBLE);
        mAnimView.setImageDrawable(mPlayDrawable);
        mLoadingView.setVisibility(GONE);
    }

    /**
     * Progress is not shown by this view.
     */
    @Override
    public void onProgress(int progress, int duration) {

    }

    @Override
    public void onComplete() {
        mPlaying = false;
        mAnimView.setImageDrawable(mPauseDrawable);
        mLoadingView.setVisibility(GONE);
    }

    @Override
    public void onPlay() {
        mPlaying = true;
        mAnimView.setImageDrawable(mPlayDrawable);
        // The cast throws unless the play drawable is an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) mAnimView.getDrawable();
        drawable.start();
        mLoadingView.setVisibility(GONE);
    }

}
