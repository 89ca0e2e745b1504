/*
 * A play/pause icon with a loading spinner that toggles playback of one URL through
 * AudioPlayerManager on tap and reflects the manager's PlaybackListener callbacks. onLoading shows
 * the spinner, onLoaded and onPlay show the play drawable, and onComplete and onRelease show the
 * pause drawable and clear the playing flag. setAudioUrl hides the whole view when the URL is
 * empty, and play, pause and stop act only when a URL has been set. The playing flag gates play
 * and stop, and setPlaying lets callers set it from outside.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwner;

import app.api.AppResources;
import app.player.AudioPlayerManager;
import app.player.PlaybackListener;

import net.fenrezo.android.common.tools.ActivityUtil;

public class AudioPlayIconView extends FrameLayout implements PlaybackListener {

    private ImageView icon;
    private ProgressBar progressBar;

    private String audioUrl;
    /**
     * True only after setAudioUrl received a non-empty URL.
     */
    private boolean hasAudio;
    private boolean playing;
    /**
     * Shown while playing; pauseDrawable is shown when idle.
     */
    private Drawable playDrawable;

    private OnAudioPlayListener listener;
    private Drawable pauseDrawable;
    private String audioId;

    public AudioPlayIconView(Context context) {
        this(context, null, 0);
    }

    @Override
    public void onPlay() {
        progressBar.setVisibility(GONE);
        icon.setImageDrawable(playDrawable);
        playing = true;

    }

    public void pause() {
        // Does nothing until a URL has been set.
        if (hasAudio) {
            AudioPlayerManager.getInstance().stop();
        }
    }

    @Override
    public void onLoading() {
        // Swaps the icon for the progress bar. onLoaded or onRelease restore the icon.
        icon.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void play() {
        // Requests playback only when a URL is set and the flag is already true, for example after
        // setPlaying(true).
        if (hasAudio && playing) {
            AudioPlayerManager.getInstance().play(audioUrl, this);
        }
    }

    @Override
    public void onComplete() {
        // Completion restores the idle look and clears the flag.
        progressBar.setVisibility(GONE);
        icon.setImageDrawable(pauseDrawable);
        playing = false;
    }

    @Override
    public LifecycleOwner getAudioOwner() {
        return ActivityUtil.getLifecycleOwner(getContext());
    }

    @Override
    public void onLoaded() {
        icon.setVisibility(VISIBLE);
        icon.setImageDrawable(playDrawable);
        progressBar.setVisibility(GONE);
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setImageDrawable(Drawable play, Drawable pause) {
        this.playDrawable = play;
        this.pauseDrawable = pause;
        // Resets to the idle look without changing the playing flag.
        progressBar.setVisibility(GONE);
        icon.setImageDrawable(pauseDrawable);
    }

    public void setListener(OnAudioPlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(int currentProgress, int totalProgress) {

    }

    @Override
    public void onRelease() {
        progressBar.setVisibility(GONE);
        icon.setImageDrawable(pauseDrawable);
        icon.setVisibility(VISIBLE);
        // Either branch leaves playing false.
        if (!playing) {
            return;
        }
        playing = false;
    }

    public AudioPlayIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.audio_play_icon_view, this, true);
        icon = view.findViewById(AppResources.IdRes.audioPlay_icon);
        progressBar = view.findViewById(AppResources.IdRes.audioPlay_progressBar);

        // When attrs is null both drawables come back null, so the icon shows nothing until
        // setImageDrawable supplies drawables.
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.AudioPlayIconView);
        playDrawable = array.getDrawable(AppResources.StyleableRes.AudioPlayIconView_playIconDrawable);
        pauseDrawable = array.getDrawable(AppResources.StyleableRes.AudioPlayIconView_pauseIconDrawable);
        array.recycle();

        // Gives the view its initial idle look.
        setImageDrawable(playDrawable, pauseDrawable);


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioPlayerManager.getInstance()
                                  .toggle(audioUrl, AudioPlayIconView.this);
            }
        });
    }

    public AudioPlayIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public void setAudioUrl(String url) {
        // For example, setAudioUrl("") hides the view and keeps the previous audioUrl, while
        // hasAudio becomes false, so play, pause and stop do nothing.
        hasAudio = !TextUtils.isEmpty(url);
        if (!hasAudio) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            this.audioUrl = url;
        }

    }

    public void setPlaying(boolean isPlaying) {
        // No-op when the state is unchanged. Otherwise a playing view shows the play drawable, as
        // onPlay does.
        if (playing == isPlaying) {
            return;
        }
        playing = isPlaying;
        icon.setImageDrawable(isPlaying ? playDrawable : pauseDrawable);
    }

    public void setAudioWithIcons(String audioUrl, Drawable playDrawable, Drawable pauseDrawable) {
        // Drawables are set first, so the view is in its idle look before the URL decides whether
        // it is visible.
        setImageDrawable(playDrawable, pauseDrawable);
        setAudioUrl(audioUrl);
    }

    public interface OnAudioPlayListener {
        void onPlayStateChanged(String audioId, boolean isPlaying);
    }

    public void stop() {
        // Acts only when a URL is set and the view believes it is playing.
        if (hasAudio && playing) {
            AudioPlayerManager.getInstance().pause();
        }
    }
}
