/*
 * A toggle button that starts and stops voice recording through the shared AudioRecorder instance,
 * which reports back through the RecordListener callbacks this view implements. A click sets the
 * duration limit and registers this view on the recorder. It then either stops, or, if the
 * optional listener allows it, prepares output to recordPath and starts recording with a
 * permission request. The recording flag and the start/stop icon change only in the state and
 * error callbacks, never on click. Results reach the view's own RecordListener as a file path plus
 * a failed flag.
 */
package net.fenrezo.android.media.audio.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

import app.media.lib.core.R;
import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;
import net.fenrezo.android.media.audio.AudioRecorder;

public class RecordButtonView extends AppCompatImageView implements AudioRecorder.RecordListener {
    private AudioRecorder mediaRecordUtil;
    private boolean recording;
    private String recordPath;
    private boolean defaultRecordPath;
    private RecordListener listener;

    public RecordButtonView(Context context) {
        super(context);
        init();
    }

    public RecordButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mediaRecordUtil = AudioRecorder.getInstance();
        setRecordPath(null);
        // The limit and this view as listener are applied on every click because the recorder is a
        // shared instance that other code may also configure.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaRecordUtil.setMaxDuration(MAX_DURATION);
                mediaRecordUtil.setListener(RecordButtonView.this);
                if (recording) {
                    mediaRecordUtil.stop();
                } else {
                    if (listener != null && !listener.canStartRecord()) {
                        return;
                    }
                    // Without a caller-supplied path, a new timestamped file name is built for
                    // each recording so earlier files are not overwritten.
                    if (defaultRecordPath) {
                        setRecordPath(null);
                    }
                    mediaRecordUtil.setOutputFile(recordPath);
                    mediaRecordUtil.prepare();
                    mediaRecordUtil.startRecordingWithPermission(RecordButtonView.this);
                }
            }
        });
    }

    /**
     * 39000 ms; onProgress counts down against this same value.
     */
    private static final long MAX_DURATION = 39 * 1000;

    public boolean isRecording() {
        return recording;
    }

    public void stopRecording() {
        if (recording) {
            mediaRecordUtil.stop();
        }
    }


    public AudioRecorder getMediaRecordUtil() {
        return mediaRecordUtil;
    }

    public long getRecordTime() {
        return mediaRecordUtil.getDuration();
    }

    /**
     * Only STARTED and STOPPING are handled; any other state leaves the view unchanged.
     */
    @Override
    public void onStateChanged(AudioRecorder.RecordState recordState) {
        switch (recordState) {
            case STARTED:
                showStopState();
                if (listener != null) {
                    listener.onRecordStart();
                }
                break;
            case STOPPING:
                showStartState();
                // true when the recording was too short and has been discarded
                boolean tooShort = true;
                // A recording under one second shows a toast and has the recorder's file path
                // reset before that path is passed on with the failed flag set.
                if (mediaRecordUtil.getDuration() < 1000) {
                    ToastUtils.show("录音时间过短");
                    mediaRecordUtil.resetFilePath();
                } else {
                    tooShort = false;
                }
                if (listener != null) {
                    listener.onRecordFinished(mediaRecordUtil.getFilePath(), tooShort);
                }
                break;
        }
    }

    @Override
    public void onError(int errorType) {
        showStartState();
        // Only ERROR_NOT_READY shows a toast, but every error is reported to the listener as failed.
        if (errorType == AudioRecorder.ERROR_NOT_READY) {
            ToastUtils.show("录音还在准备中,请稍等");
        }
        if (listener != null) {
            listener.onRecordFinished(mediaRecordUtil.getFilePath(), true);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (listener != null) {
            listener.onVolumeChanged(volume);
        }
    }

    @Override
    public void onProgress(long currentDuration) {
        // Whole seconds left, truncated: 28500 ms elapsed gives 10500 / 1000 = 10, so the
        // ten-second toast shows for any progress value from 28001 to 29000 ms, once per callback
        // in that window.
        long leftTime = MAX_DURATION - currentDuration;
        leftTime = leftTime / 1000;
        if (leftTime == 10) {
            ToastUtils.show(getContext(), "还可以再说10秒");
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {

        void onRecordStart();

        void onVolumeChanged(int volume);

        void onRecordFinished(String path, boolean failed);

        boolean canStartRecord();
    }

    public void setRecordPath(String path) {
        // A null or empty path selects the default of the Temp cache directory plus a timestamp
        // and .mp3, which is rebuilt on each start while defaultRecordPath stays true.
        this.defaultRecordPath = TextUtils.isEmpty(path);
        this.recordPath = TextUtils.isEmpty(path) ? new File(String.format("%s/%s%s", FileCacheUtils.getDirPath(FileType.Temp),
                DateUtil2.getTimestamp(), ".mp3")).getPath() : path;
    }

    private void showStopState() {
        recording = true;
        setImageResource(R.mipmap.ic_record_stop);
    }

    private void showStartState() {
        recording = false;
        setImageResource(R.mipmap.ic_record_start);
    }
}
