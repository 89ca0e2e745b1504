/*
 * A tappable image over a ripple background that plays one audio URL through the shared
 * AudioPlayerManager and mirrors its playback state. A tap calls playAtRate, which toggles
 * playback at the stored rate with this view as the PlaybackListener. The manager's onPlay,
 * onComplete and onRelease callbacks update the playing flag, notify the ViewStateListener and
 * post MSG_PLAYING or MSG_PAUSED to IconHandler, which starts or stops the ripple and switches
 * between the normal and playing drawables. play and playAtRate also stop the AudioRecorder
 * singleton. setAudioUrl must be called with a non-empty URL before a tap; otherwise a toast
 * reports an invalid file.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;

import app.api.AppResources;
import app.player.AudioPlayerManager;
import app.player.PlaybackListener;

import java.lang.ref.WeakReference;

import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.widget.RippleBackground;
import net.fenrezo.android.media.audio.AudioRecorder;

public class AudioImageIconView extends FrameLayout implements PlaybackListener {

    /**
     * Message codes that IconHandler turns into the idle or the playing look.
     */
    private static final int MSG_PAUSED = 1;
    private static final int MSG_PLAYING = 2;
    public RippleBackground rippleBackground;
    public ImageView imageView;

    private String audioUrl;
    /**
     * Playback speed passed to togglePlayWithSpeed; setAudioUrl with one argument resets it to
     * 1.0.
     */
    private float rate = 1.0f;
    /**
     * Set by play and onPlay, and cleared by pauseIfPlaying and onComplete; playAtRate leaves it
     * until the manager calls back.
     */
    private boolean playing;
    private ViewStateListener callback;

    public Drawable drawable;
    private Drawable playingDrawable;

    public AudioImageIconView(Context context) {
        this(context, null, 0);
    }

    @Override
    public void onPlay() {
        playing = true;
        // View changes go through the handler, which was built on the thread that created this
        // view, so a callback from another thread still updates the view there.
        handler.sendEmptyMessage(MSG_PLAYING);
        if (callback != null) {
            // Playback start is reported through onViewDeactivated; onComplete reports
            // onViewActivated.
            callback.onViewDeactivated(this);
        }
    }

    public void alignTopLeft() {
        // Requires the image's LayoutParams to be RelativeLayout.LayoutParams; any other type
        // makes this cast throw.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageView.setLayoutParams(params);
    }

    /**
     * Holds the view only through a weak reference, so messages still queued do not keep a
     * detached view in memory.
     */
    public static class IconHandler extends Handler {

        WeakReference<AudioImageIconView> viewRef;

        public IconHandler(AudioImageIconView view) {
            this.viewRef = new WeakReference<>(view);
        }

        public void setRadius(int px) {
            if (viewRef == null || viewRef.get() == null) {
                return;
            }
            // Applied at once on the calling thread, not through a message.
            viewRef.get().rippleBackground.setRippleRadius(px);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioImageIconView view = viewRef.get();
            // The view has been collected, so the message is dropped.
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PAUSED:
                    if (view.rippleBackground != null) {
                        view.rippleBackground.stopRippleAnimation();
                    }

                    // A null drawable leaves the current image in place.
                    if (view.drawable != null) {
                        view.imageView.setImageDrawable(view.drawable);
                    }
                    break;
                case MSG_PLAYING:
                    if (view.rippleBackground != null) {
                        view.rippleBackground.startRippleAnimation();
                    }

                    if (view.playingDrawable != null) {
                        view.imageView.setImageDrawable(view.playingDrawable);
                    }

                    break;
            }
        }
    }

    public void play() {

        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtils.show("无效音频文件");
            return;
        }
        playing = true;
        // Rewinds the shared player and sets playing here, before any callback, unlike playAtRate.
        AudioPlayerManager.getInstance().seekTo(0);
        AudioPlayerManager.getInstance().play(audioUrl, this);
        // Any active recording is stopped after playback is requested.
        AudioRecorder.getInstance().stop();
    }


    /**
     * 按当前语速播放音频
     */
    public void playAtRate() {

        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtils.show("无效音频文件");
            return;
        }

        // The playing flag changes only when the manager calls onPlay or onComplete.
        AudioPlayerManager.getInstance().togglePlayWithSpeed(audioUrl, rate, this);

        AudioRecorder.getInstance().stop();
    }

    /**
     * Returns true only when it actually stopped playback; the flag and the idle look change at
     * once, without waiting for a callback.
     */
    public boolean pauseIfPlaying() {
        if (playing) {
            AudioPlayerManager.getInstance().stop();
            handler.sendEmptyMessage(MSG_PAUSED);
            playing = false;
            return true;
        }
        return false;
    }

    @Override
    public void onComplete() {
        playing = false;
        handler.sendEmptyMessage(MSG_PAUSED);
        if (callback != null) {
            callback.onViewActivated(this);
        }
    }

    @Override
    public LifecycleOwner getAudioOwner() {
        // The lifecycle owner comes from this view's context.
        return ActivityUtil.getLifecycleOwner(getContext());
    }

    public void setMediaPlayCallback(ViewStateListener callback) {
        this.callback = callback;
    }

    public void setRippleRadius(int px) {
        // Works only after construction, because the handler is created in the three-argument
        // constructor.
        handler.setRadius(px);
    }


    @Override
    public void onRelease() {
        // A release counts as completion: the flag is cleared, the idle look is posted and the
        // listener is told.
        onComplete();
    }

    private IconHandler handler;

    public AudioImageIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        // Inflated with attachToRoot true, so the ripple layout becomes this FrameLayout's child.
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutIds.ripple_image_view, this, true);
        rippleBackground = view.findViewById(AppResources.IdRes.ripple_background);
        imageView = view.findViewById(AppResources.IdRes.ripple_image);
    }


    public AudioImageIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

        // With the one-argument constructor attrs is null, so both drawables come back null and no
        // image is set.
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.StyleableRes.AudioImageIconView);
        drawable = array.getDrawable(AppResources.StyleableRes.AudioImageIconView_imageResource);
        playingDrawable = array.getDrawable(AppResources.StyleableRes.AudioImageIconView_playingImageResource);
        array.recycle();

        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

        // Created before the click listener, so no tap can reach a null handler.
        handler = new IconHandler(this);


        // The whole view, not only the image, responds to taps.
        ClickUtils.setSafeClickListener(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                playAtRate();
            }
        });
    }

    public void setAudioUrl(String audioUrl) {
        setAudioUrl(audioUrl, 1.0f);
    }

    public void setAudioUrl(String audioUrl, float rate) {
        // A null or empty URL is ignored, so the previous URL and rate are kept.
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        this.audioUrl = audioUrl;
        this.rate = rate;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Progress and loading callbacks do not change this view.
     */
    @Override
    public void onProgress(int currentProgress, int totalProgress) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded() {

    }
}
