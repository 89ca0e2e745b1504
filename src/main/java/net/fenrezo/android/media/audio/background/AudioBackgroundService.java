/*
 * Plays one audio URL in a started service with a MediaPlayer and shows its state in a status-bar
 * notification drawn by AudioNotifier. startAudio packs a title and URL into an intent.
 * onStartCommand sets the notification title, puts the service in the foreground on Android O and
 * later, and calls playUrl, which prepares the player asynchronously; onPrepared then starts
 * playback and shows the playing state. Notification taps arrive as AudioActions broadcasts at the
 * receiver registered in onCreate, which pauses, resumes or stops the service. The service stops
 * itself when the track ends, on a player error, on delete, when the task is removed, on an empty
 * URL or when setting the data source fails; onDestroy releases the player, the receiver and the
 * notification.
 */
package net.fenrezo.android.media.audio.background;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.IOException;

import net.fenrezo.android.common.tools.ToastUtils;

/**
 * 描述:后台播放音频服务
 */
public class AudioBackgroundService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Intent extra keys that startAudio writes and onStartCommand reads back.
     */
    private static final String EXTRA_AUDIO_NAME = "PARAM_AUDIO_NAME";
    private static final String EXTRA_AUDIO_URL = "PARAM_AUDIO_URL";
    /**
     * Created in onCreate, reset and reused by playUrl, and set to null by releasePlayer; playUrl
     * builds a new player if it is null.
     */
    private MediaPlayer mediaPlayer;
    private AudioNotifier notifier;

    private void showPlayError() {
        ToastUtils.show("音乐试听，播放失败");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Runs when the track ends, and also after onError, because onError returns false;
        // stopping the service leads to onDestroy, which releases everything.
        stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();
        notifier = new AudioNotifier(this);
        // The filter and receiver are field initializers, so they already exist when onCreate
        // runs; the actions are added once for each service instance.
        intentFilter.addAction(AudioActions.ACTION_DELETE);
        intentFilter.addAction(AudioActions.ACTION_PLAY_PAUSE);
        // Paired with unregisterReceiver in releasePlayer.
        registerReceiver(receiver, intentFilter);
    }

    private final IntentFilter intentFilter = new IntentFilter();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast with no action is ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (TextUtils.equals(action, AudioActions.ACTION_DELETE)) {
                stopSelf();
                return;
            }

            if (TextUtils.equals(action, AudioActions.ACTION_PLAY_PAUSE)) {
                // The player is null after releasePlayer, so a late tap does nothing.
                if (mediaPlayer == null) {
                    return;
                }
                // Toggles based on the live player state: if it is playing, it pauses and the
                // notification shows paused; otherwise it resumes and shows playing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    notifier.showPaused();
                } else {
                    mediaPlayer.start();
                    notifier.showPlaying();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        showPlayError();
        // Returning false tells MediaPlayer the error was not handled, so it calls onCompletion
        // next and the service stops.
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through startService or
        // startForegroundService.
        return null;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mediaPlayer.start();
        notifier.showPlaying();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no URL to play, so the service ends at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String name = intent.getStringExtra(EXTRA_AUDIO_NAME);
        String url = intent.getStringExtra(EXTRA_AUDIO_URL);
        notifier.setTitle(name);
        // A service started with startForegroundService must call startForeground soon after; the
        // first notification shows the loading state (isPlaying true, isLoading true).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifier.createChannel(this);
            Notification notification = notifier.buildNotification(true, true);
            startForeground(AudioNotifier.NOTIFICATION_ID, notification);
        }
        // Runs on every start command, so a new startAudio call replaces the current track through
        // reset.
        playUrl(url);

        return START_NOT_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // releasePlayer runs again from onDestroy after stopSelf; in that second call
        // unregisterReceiver throws for the already removed receiver, and releasePlayer's catch
        // absorbs it.
        releasePlayer();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 开启服务并播放音乐
     */
    public static void startAudio(Context context, String exName, String url) {
        // The application context is used so the intent does not hold the caller's context.
        Intent intent = new Intent(context.getApplicationContext(), AudioBackgroundService.class);
        intent.putExtra(EXTRA_AUDIO_NAME, exName);
        intent.putExtra(EXTRA_AUDIO_URL, url);
        // On Android O and later, onStartCommand calls startForeground for this start mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Cancels the notification, unregisters the receiver, then frees the player, in that order;
     * any Throwable is printed and swallowed, so a failing step skips the steps after it.
     */
    private void releasePlayer() {
        try {
            notifier.cancelNotification();
            unregisterReceiver(receiver);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void playUrl(String url) {
        // A null or empty URL shows a toast and ends the service without touching the player.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show("无效音频地址");
            stopSelf();
            return;
        }
        // A released player is rebuilt; an existing one is reset so setDataSource can be called on
        // it again.
        if (mediaPlayer == null) {
            initPlayer();
        } else {
            mediaPlayer.reset();
        }

        try {
            // Shows the loading spinner while the player prepares.
            notifier.refresh();
            mediaPlayer.setDataSource(url);
            // Returns at once; onPrepared or onError reports the result later.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            showPlayError();
            stopSelf();
        }
    }


    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1, 1);
        // Routes all three player callbacks to this service.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
    }
}
