/*
 * Wraps one lazily created MediaPlayer with a three-step state: idle, preparing after
 * prepareAsync, and ready once onPrepared fires. play, playWithSpeed and prepare all end in
 * setDataSourceAndPrepare, which either restarts a source that is already ready or resets and
 * prepares asynchronously. onPrepared then starts playback only when autoStart is set. Every event
 * goes to the listener through AudioControllerKeeper. While playing, progressHandler reports
 * position and duration every second until pause, stop, completion or error removes its messages.
 */
package app.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppContext;
import net.fenrezo.android.common.media.keeper.AudioControllerKeeper;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;

public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final int STATE_IDLE = 0;

    private static final int STATE_PREPARING = 1;

    private static final int STATE_READY = 2;

    /**
     * Delay between progress reports, in milliseconds.
     */
    private static final int PROGRESS_INTERVAL_MS = 1000;
    public static final float NORMAL_SPEED = 1f;
    private static final int MSG_PROGRESS = 3301;

    private MediaPlayer mediaPlayer;
    private String dataSource;
    /**
     * Whether onPrepared starts playback. play sets it, prepare clears it, and pause clears it
     * while preparing.
     */
    private boolean autoStart;

    //current audio item stage
    private int state = STATE_IDLE;

    /**
     * Rate applied on each startPlayer; play resets it to 1 and playWithSpeed sets it.
     */
    private float speed = NORMAL_SPEED;

    private AudioControllerKeeper audioController = new AudioControllerKeeper();
    private AudioManager audioManager;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the AudioPlayer. Each message reports progress and posts the next one 1000 ms later,
     * a loop that only removeMessages ends.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After release, the loop stops on its own.
            if (mediaPlayer == null) {
                return;
            }
            audioController.notifyProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            sendMessageDelayed(obtainMessage(MSG_PROGRESS), PROGRESS_INTERVAL_MS);
        }
    };

    private void applySpeed() {
        // PlaybackParams exist from API 23; earlier versions always play at normal speed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
            // Skips the call when the rate already matches.
            if (playbackParams.getSpeed() == speed) {
                return;
            }
            playbackParams.setSpeed(speed);
            mediaPlayer.setPlaybackParams(playbackParams);
        } catch (Exception e) {
            // If the player rejects the params in its current state, the error is printed and
            // start still runs at the previous rate.
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        // First use creates the player, registers this class as its listeners, and fetches the
        // AudioManager for checkVolume.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            audioManager = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
        } else if (isActive()) {
            mediaPlayer.stop();
            state = STATE_IDLE;
        }
    }

    private void startAfterPrepare() {
        // The listener hears loaded even when autoStart is false.
        audioController.notifyLoaded();
        if (autoStart) {
            startPlayer();
        }
        // Ready is set after starting, so the same source can later be restarted without preparing
        // again.
        state = STATE_READY;
    }

    private void startPlayer() {
        checkVolume();
        applySpeed();
        mediaPlayer.start();
        audioController.notifyPlay();
        // Starts the progress loop with an immediate first report.
        progressHandler.sendEmptyMessage(MSG_PROGRESS);
    }

    public boolean isActive() {
        return isPlaying() || isPreparing();
    }

    public boolean isPlaying() {
        // A paused or prepared but unstarted player is not playing, so isActive is false for it.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    boolean isPreparing() {
        return mediaPlayer != null && state == STATE_PREPARING;
    }

    public AudioPlayer() {

    }

    public AudioPlayer(PlaybackListener listener) {
        setListener(listener);
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        if (isPlaying()) {
            mediaPlayer.pause();
            // A pause is reported to the listener as complete.
            audioController.notifyComplete();
        } else if (isPreparing()) {
            // Still preparing: clearing autoStart makes onPrepared stop at ready instead of
            // starting.
            autoStart = false;
        }
        progressHandler.removeMessages(MSG_PROGRESS);

    }

    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        // Stops first, so the listener gets releaseAudio before the controller is cleared.
        stop();
        mediaPlayer.release();
        audioController.clearAudioController();
        mediaPlayer = null;
        audioManager = null;
        // With dataSource cleared, the same URL is prepared again on the next player.
        dataSource = null;
    }

    //唤醒暂停时 重新播放
    public void resume() {
        if (mediaPlayer == null) {
            return;
        }
        // Starts without checking state, so the player must already be prepared or paused.
        startPlayer();
    }

    public void stop() {
        if (mediaPlayer == null) {
            state = STATE_IDLE;
            return;
        }
        // Only a non-idle player is stopped and reports releaseAudio; a second stop does neither.
        if (state != STATE_IDLE) {
            state = STATE_IDLE;
            mediaPlayer.stop();
            audioController.releaseAudio();
        }
        state = STATE_IDLE;
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // On a natural end the state stays ready, so replaying the same source restarts it without
        // preparing.
        audioController.releaseAudio();
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        progressHandler.removeMessages(MSG_PROGRESS);
        state = STATE_IDLE;
        // Returning false makes MediaPlayer call onCompletion next, which sends releaseAudio.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startAfterPrepare();
    }

    public void play(String dataSource, PlaybackListener listener) {
        playWithSpeed(dataSource, NORMAL_SPEED, listener);
    }

    public void setListener(PlaybackListener listener) {
        audioController.setAudioController(listener);
    }

    public void playWithSpeed(String dataSource, float speed, PlaybackListener listener) {
        this.setListener(listener);
        autoStart = true;
        this.speed = speed;
        setDataSourceAndPrepare(dataSource);
    }

    private void setDataSourceAndPrepare(String dataSource) {
        // An empty source only shows a toast and leaves the player untouched.
        if (TextUtils.isEmpty(dataSource)) {
            ToastUtils.showToast("无效播放地址");
            return;
        }
        initPlayer();
        // The same URL already ready continues from its current position without preparing; this
        // happens after a pause, because initPlayer stops only active players.
        if (CollectionUtil2.isSameValue(dataSource, this.dataSource) &&
                state == STATE_READY) {
            startPlayer();
            return;
        }
        this.dataSource = dataSource;
        try {
            // reset returns the player to idle, so setDataSource is allowed from any earlier
            // state.
            mediaPlayer.reset();
            audioController.notifyLoading();
            mediaPlayer.setDataSource(this.dataSource);
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync returns; an exception leaves the player reset, so state goes idle.
            state = STATE_PREPARING;
        } catch (Exception e) {
            // Any failure in reset, setDataSource or prepareAsync leaves the player idle and tells
            // the listener releaseAudio.
            state = STATE_IDLE;
            e.printStackTrace();
            ToastUtils.showToast("播放失败");
            audioController.releaseAudio();
        }
    }

    public void prepare(String dataSource, PlaybackListener listener) {
        this.setListener(listener);
        this.speed = NORMAL_SPEED;
        autoStart = false;
        setDataSourceAndPrepare(dataSource);
    }

    public long getDuration() {
        // 0 without a player, or if MediaPlayer throws in its current state.
        if (mediaPlayer == null) {
            return 0;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (Exception ignored) {

        }
        return 0;
    }

    public void seekTo(int msec) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.seekTo(msec);
    }

    public boolean isOwnedBy(PlaybackListener listener) {
        // Identity comparison with the most recently set listener.
        return audioController.getAudioController() == listener;
    }

    public void checkVolume() {
        if (audioManager == null) {
            return;
        }
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Warns at a music-stream volume of 5 or lower; the check runs before every start.
        if (volume <= 5) {
            ToastUtils.showToast("音量太低，请调高音量");
        }


    }
}
