/*
 * Keeps one app-wide recorder that moves through the RecordState values and reports each change,
 * its progress, its volume and its errors to one weakly held listener. A caller sets the output
 * file (INITIALIZED), then calls prepare (PREPARED), then starts, usually through
 * startRecordingWithPermission (STARTED), and finally calls stop (STOPPING). When any step is
 * called in the wrong state, the listener gets an error code instead. Starting creates two Timers:
 * one adds a one-second tick and, when a maximum duration is set, stops recording after it, and
 * the other polls the amplitude every 100 ms. Stop and reset cancel both timers.
 */
package net.fenrezo.android.media.audio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.zlw.main.recorderlib.recorder.mp3.c_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.android.common.permission.PermissionRequester;

public class AudioRecorder {

    /**
     * This is an eager singleton, so every screen shares the same state, timers, file path and
     * listener.
     */
    private final static AudioRecorder instance = new AudioRecorder();

    private RecordState state = RecordState.IDLE;
    public Timer amplitudeTimer;
    private long prepareTime;
    private Timer progressTimer;
    private long elapsedTime;
    private long startTime;
    private long stopTime;
    private c_2 encoder = new c_2();

    private long maxDuration;

    private String filePath = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly, so the singleton does not keep a destroyed activity alive, and a collected
     * listener simply stops receiving callbacks.
     */
    private WeakReference<RecordListener> listenerRef;

    public static final int ERROR_NOT_READY = 1;
    public static final int ERROR_INVALID_STATE = 2;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return instance;
    }

    private boolean hasListener() {
        return listenerRef != null && listenerRef.get() != null;
    }

    /**
     * Progress and the time-limit stop are posted to the main looper, so listeners get onProgress
     * and the automatic stop on the UI thread. The null check keeps one pair of tasks per
     * recording, until cancelProgressTimer clears the field.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();

            //限制录音时间
            if (maxDuration > 0) {
                // For example, a maxDuration of 60000 runs stop on the main thread 60 s after the
                // start. A value of 0 or less schedules no limit.
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });
                    }
                }, maxDuration);
            }

            //录音时间片
            elapsedTime = 0;
            // The counter moves in fixed 1000 ms steps, starting one second after the start, so
            // onProgress receives 1000, 2000, 3000 and so on, not clock time.
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            elapsedTime += 1000;

                            if (hasListener()) {
                                listenerRef.get().onProgress(elapsedTime);
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private synchronized void startRecording() {
        // Starting only works from PREPARED, so setOutputFile and then prepare must run first.
        // Otherwise the listener gets ERROR_INVALID_STATE.
        if (state != RecordState.PREPARED) {
            if (hasListener()) {
                listenerRef.get().onError(ERROR_INVALID_STATE);
            }
            Log.d("MediaRecordUtil", "start error , now status" + state);
            return;
        }

        startTime = System.currentTimeMillis();
        // Setting stopTime equal to startTime makes getDuration return 0 until stop records the
        // real end time.
        stopTime = startTime;

        try {

            if (!encoder.d()) {
                if (hasListener()) {
                    listenerRef.get().onError(ERROR_NOT_READY);
                }
            }
            startProgressTimer();
            setState(RecordState.STARTED);
            startAmplitudePolling();
        } catch (Exception e) {
            e.printStackTrace();
            cancelProgressTimer();
            cancelAmplitudePolling();
            if (hasListener()) {
                listenerRef.get().onError(ERROR_NOT_READY);
            }
        }
    }

    /**
     * 每100毫秒回调一次音量
     */
    private void startAmplitudePolling() {
        if (amplitudeTimer == null) {
            amplitudeTimer = new Timer();
            amplitudeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread, not the main looper, so onVolumeChanged
                    // arrives off the UI thread. The reference is copied and read once so that a
                    // concurrent null or collection cannot slip in between the check and the call.
                    WeakReference<RecordListener> ref = listenerRef;
                    RecordListener listener = ref != null ? ref.get() : null;
                    if (listener != null) {
                        listener.onVolumeChanged(getAmplitude());
                    }
                }
            }, 0, 100);
        }
    }

    public int getAmplitude() {
        return encoder.b();
    }

    public void pause() {
        throw new RuntimeException("pause method is unrealized");
    }

    public void prepare() {
        // Calls to prepare are throttled to one per second and accepted only from INITIALIZED or
        // STOPPING. For example, a prepare at 5000 ms followed by another at 5500 ms reports
        // ERROR_NOT_READY and keeps the current state.
        if (prepareTime == 0 || System.currentTimeMillis() - prepareTime >= 1000) {
            if (state == RecordState.INITIALIZED || state == RecordState.STOPPING) {
                prepareTime = System.currentTimeMillis();
                setState(RecordState.PREPARED);
                return;
            }
        }

        if (hasListener()) {
            listenerRef.get().onError(ERROR_NOT_READY);
        }
        Log.d("MediaRecordUtil", "prepare error , now status" + state);
    }

    /**
     * 清除监听
     */
    public void reset() {

        // The listener is dropped first, so the stop and the change to IDLE below happen without
        // any callbacks to the old listener.
        listenerRef = null;

        if (state == RecordState.STARTED) {
            stop();
        }

        filePath = null;
        startTime = 0;
        stopTime = 0;
        prepareTime = 0;
        setState(RecordState.IDLE);
    }

    public void stop() {
        // Stopping is only valid while STARTED. A second stop, or the time-limit stop arriving
        // after a manual one, reports ERROR_INVALID_STATE instead.
        if (state != RecordState.STARTED) {

            if (hasListener()) {
                listenerRef.get().onError(ERROR_INVALID_STATE);
            }
            Log.d("MediaRecordUtil", "stop error , now status" + state);
            return;
        }
        stopTime = System.currentTimeMillis();

        encoder.e();

        cancelProgressTimer();

        cancelAmplitudePolling();

        // STOPPING is set last, after stopTime is written, so a listener that reads getDuration
        // inside onStateChanged sees the final length.
        setState(RecordState.STOPPING);
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void cancelAmplitudePolling() {
        if (amplitudeTimer != null) {
            amplitudeTimer.cancel();
            amplitudeTimer = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public c_2 getEncoder() {
        return encoder;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    /**
     * The result is 0 before any stop and after reset. It is the wall-clock span, not the sum of
     * the one-second ticks.
     */
    public long getDuration() {
        return stopTime - startTime;
    }

    public void setOutputFile(File file) {
        if (encoder == null) {
            encoder = new c_2();
        }
        encoder.a(file.getPath());
        filePath = file.getPath();
        // Moving to INITIALIZED here is what lets the next prepare succeed, and this happens even
        // over a recording already in progress.
        setState(RecordState.INITIALIZED);
    }

    public void setOutputFile(String path) {
        setOutputFile(new File(path));
    }

    /**
     * startRecording runs only from the permission callback and only when every permission was
     * granted. On denial nothing happens, and no error is reported to the listener.
     */
    public synchronized void startRecordingWithPermission(View view) {
        PermissionRequester.requestRecordAudio(view, new PermissionRequester.PermissionCallback() {
            @Override
            public void onResult(boolean isAllGranted) {
                if (isAllGranted) {
                    startRecording();
                }
            }
        });

    }

    public void setListener(RecordListener listener) {
        if (listener == null) {
            listenerRef = null;
        } else {
            listenerRef = new WeakReference<>(listener);
        }
    }

    private void setState(RecordState state) {
        this.state = state;
        if (hasListener()) {
            listenerRef.get().onStateChanged(state);
        }

    }

    public void resetFilePath() {
        filePath = "";
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public enum RecordState {
        IDLE,
        INITIALIZED,
        PREPARED,
        STARTED,
        PAUSEED,
        STOPPING
    }


    public interface RecordListener {

        void onStateChanged(RecordState state);

        void onProgress(long elapsedMs);

        void onVolumeChanged(int volume);

        void onError(int errorCode);
    }

}
