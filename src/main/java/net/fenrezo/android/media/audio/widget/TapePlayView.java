/*
 * A compact tape-style control that shows a duration label, a play icon and a loading spinner, and
 * toggles playback of its url through the shared AudioPlayerManager when tapped. The player drives
 * the view through PlaybackListener callbacks: onLoading and onLoaded swap the spinner and the
 * icon, onPlay starts the icon animation and stops the shared AudioRecorder, and onProgress turns
 * the label into a countdown. onComplete and onRelease clear the playing flag and restore the
 * static icon, and onRelease also puts back the full duration. getAudioOwner ties playback to the
 * lifecycle of the hosting context.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import app.media.lib.core.R;
import app.player.AudioPlayerManager;
import app.player.PlaybackListener;

import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.ScreenAdapter;
import net.fenrezo.android.media.audio.AudioRecorder;

public class TapePlayView extends LinearLayout implements PlaybackListener {


    private TextView titleView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private String url;
    private boolean playing;
    private long totalDuration;

    public TapePlayView(Context context) {
        this(context, null, 0);
    }

    public TapePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setTextAndUrl(String text, String url) {
        setTextUrlAndReset(text, url, false);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTextUrlAndReset(String text, final String url, boolean reset) {
        setText(text);
        setUrl(url);
        resetIcon();
    }

    public void setDurationAndUrl(long durationMillis, String url) {
        // A non-positive duration leaves the label empty instead of showing a zero seconds label.
        String text = durationMillis > 0 ? formatDuration(durationMillis) : "";
        setText(text);
        setUrl(url);
        resetIcon();
    }

    public void setDurationUrlAndReset(int durationMillis, final String url, boolean reset) {
        String text = durationMillis > 0 ? formatDuration(durationMillis) : "";
        setTextUrlAndReset(text, url, reset);
    }

    /**
     * Truncates to whole seconds and clamps negatives to zero, so 12900 ms becomes 12 and -500 ms
     * becomes 0; formatDuration then appends a double quote, giving 12".
     */
    private long toSeconds(long durationMillis) {
        return Math.max(durationMillis / 1000, 0);
    }

    private String formatDuration(long durationMillis) {
        return toSeconds(durationMillis) + "\"";
    }

    void initView(Context context) {
        setBackgroundResource(R.drawable.circle_blue_selector);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);
        setPadding(ScreenAdapter.dpToPx(12.0F), ScreenAdapter.dpToPx(4.0F),
                ScreenAdapter.dpToPx(6.0F), ScreenAdapter.dpToPx(4.0F));
        // Inflating with attachToRoot true places the layout's children inside this LinearLayout,
        // so the child lookups below find them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tap_play, this, true);
        titleView = view.findViewById(R.id.textView_tape_play);
        iconView = view.findViewById(R.id.imageView_tap_play);
        progressBar = view.findViewById(R.id.progress_tap_play);
        resetIcon();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayerManager.getInstance().toggle(url, TapePlayView.this);
            }
        });
    }

    public void stopPlayback() {
        if (playing) {
            playing = false;
        }
        resetIcon();
        // This stops the player shared by all views, whatever it is currently playing.
        AudioPlayerManager.getInstance().stop();
    }

    public void resetIcon() {
        iconView.setImageResource(R.mipmap.tape_play_animation_3);
    }

    @Override
    public void onLoaded() {
        iconView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onPlay() {
        iconView.setImageResource(R.drawable.sound_playing_animation);
        // The cast requires sound_playing_animation to be an animation-list drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getDrawable();
        animationDrawable.start();
        playing = true;
        // Stopping the shared recorder keeps recording and playback from running at the same time.
        AudioRecorder recorder = AudioRecorder.getInstance();
        recorder.stop();
    }

    @Override
    public void onComplete() {
        playing = false;
        resetIcon();
    }

    @Override
    public void onRelease() {
        playing = false;
        iconView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        resetIcon();
        // totalDuration holds the last duration seen in onProgress, so the label returns to the
        // full length; if no progress has arrived it is still 0 and shows zero seconds.
        setText(formatDuration(totalDuration));
    }

    @Override
    public void onProgress(int currentProgress, int duration) {
        // The label counts down the remaining time: a duration of 30000 with progress 12000 shows
        // 18".
        totalDuration = duration;
        setText(formatDuration(duration - currentProgress));
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onLoading() {
        // The spinner replaces the icon until onLoaded or onRelease swaps them back.
        iconView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public LifecycleOwner getAudioOwner() {
        return ActivityUtil.toLifecycleOwner(getContext());
    }
}
