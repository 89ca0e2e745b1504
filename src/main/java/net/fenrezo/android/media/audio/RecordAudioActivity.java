/*
 * Records a voice clip into an mp3 in the cache "records" folder through the AudioRecorder
 * singleton, plays it back, and returns its path and length to the caller. The screen runs through
 * four phases: ready, recording, recorded, and playing. The main button acts according to the
 * current phase, while the phase itself changes only in the callbacks: the recorder reports
 * STARTED or STOPPING, and the player reports onPlay or onRelease. updateUi then maps the current
 * phase onto the visibility and icons of the views. Upload returns the file with result code 1,
 * and a result code of 1 from a child started with REQUEST_CODE is also passed through.
 */
package net.fenrezo.android.media.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;

import app.base.shared.common.R;
import app.file.FileUtils;
import app.player.AudioPlayerManager;
import app.player.PlaybackListener;
import net.fenrezo.android.common.base.XLBaseActivity;
import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.DateUtil2;
import net.fenrezo.android.common.tools.StatusBarUtil;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.core.file.FileCacheUtils;
import net.fenrezo.android.core.file.FileType;

public class RecordAudioActivity extends XLBaseActivity implements AudioRecorder.RecordListener, PlaybackListener {

    enum RecordPhase {
        RECORD,
        RECORD_ING,
        RECORD_COMPLETE,
        RECORD_PLAY
    }

    public final static String ARG_PATH_KEY = "ARG_PATH";
    /**
     * The value under this key is the recorded length in milliseconds, taken from the recorder's
     * start-to-stop span.
     */
    public final static String ARG_TIME_KEY = "ARG_TIME";
    /**
     * The maximum recording time is read in seconds, and 0 (the default) means no limit.
     */
    public final static String PARAM_MAX_TIME_KEY = "PARAM_MAX_TIME";


    public static final int REQUEST_CODE = 22;

    private AudioRecorder recorder;

    private long maxTime;

    private TextView selectAudioView;
    private ImageButton recordButton;
    private ImageView imageView;
    private TextView infoText;

    private View actionView;
    private TextView timeText;

    private RecordPhase phase = RecordPhase.RECORD;

    private File recordFile = null;
    private long recordedDurationMs = 0;

    private boolean canSelect = false;

    /**
     * Only the action is started here. The phase moves forward later, when the recorder or player
     * calls back. A tap that fails to start anything therefore leaves the screen in the same
     * phase.
     */
    private void advancePhase() {

        switch (phase) {
            case RECORD:
                startRecording();
                break;
            case RECORD_ING:
                stopRecording();
                break;
            case RECORD_COMPLETE:
                // Playing the finished file with this activity as the listener leads to onPlay,
                // which switches to RECORD_PLAY.
                AudioPlayerManager.getInstance().play(recordFile.getPath(), this);
                break;
            case RECORD_PLAY:
                AudioPlayerManager.getInstance().stop();
                break;
        }
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        recorder.stop();
    }

    private void initRecorder() {
        recorder = AudioRecorder.getInstance();
        recorder.setListener(this);
    }

    @Override
    public void onPlay() {
        phase = RecordPhase.RECORD_PLAY;
        updateUi();
    }

    private void releaseRecorder() {
        recorder.reset();
    }

    /**
     * Any playback is stopped and the last file deleted before returning to the ready phase.
     * onCreate also uses this method to draw the first screen, when no file exists yet.
     */
    private void resetRecording() {
        AudioPlayerManager.getInstance().stop();

        if (recordFile != null && recordFile.exists()) {
            recordFile.delete();
        }
        phase = RecordPhase.RECORD;
        updateUi();
    }

    /**
     * 开始录音
     */
    private void startRecording() {

        // Each recording gets a new timestamp-named file. Its output must be set before prepare,
        // because prepare only accepts the INITIALIZED state that setOutputFile sets.
        recordFile = new File(FileCacheUtils.buildFilePath(FileType.Cache, "records", DateUtil2.getTimestamp() + ".mp3"));
        recorder.setOutputFile(recordFile);
        // Seconds are turned into milliseconds here: a maxTime of 60 gives a 60000 ms limit, and 0
        // gives 0, which the recorder treats as no limit.
        recorder.setMaxDuration(maxTime * 1000);
        recorder.prepare();
        // The image view serves only as the anchor for the permission request. Recording starts in
        // the callback, and the switch to RECORD_ING comes from onStateChanged.
        recorder.startRecordingWithPermission(imageView);
    }

    /**
     * 根据录音阶段设置控件状态
     */
    private void updateUi() {
        switch (phase) {
            case RECORD:
                recordButton.setImageResource(R.drawable.ic_audio_record);
                imageView.setVisibility(View.GONE);
                timeText.setVisibility(View.GONE);
                actionView.setVisibility(View.GONE);
                infoText.setText("点击录音");
                infoText.setVisibility(View.VISIBLE);
                // Resetting the timer text here means a new recording starts from 00:00:00 rather
                // than from the last one's length.
                updateTimeText(0);
                break;
            case RECORD_ING:
                recordButton.setImageResource(R.drawable.ic_audio_stop);
                infoText.setVisibility(View.GONE);
                timeText.setVisibility(View.VISIBLE);
                actionView.setVisibility(View.GONE);
                break;
            case RECORD_COMPLETE:
                timeText.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.ic_audio_start);
                actionView.setVisibility(View.VISIBLE);
                updateTimeText(recordedDurationMs);
                break;
            case RECORD_PLAY:
                timeText.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.ic_audio_stop);
                actionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * This overload passes no maximum time, so recordings started this way have no limit.
     */
    public static void start(Fragment fragment, int requestCode, boolean canSelect) {
        Intent intent = new Intent();
        intent.putExtra("canselect", canSelect);
        intent.setClass(fragment.getActivity(), RecordAudioActivity.class);
        fragment.startActivityForResult(intent, requestCode);

    }

    private void updateTimeText(long timeMs) {
        // For example, 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as "01:02:05".
        // %02d only pads, so 100 hours prints as "100:00:00".
        int sec = (int) (timeMs / 1000);
        int hour = sec / 3600;
        int minute = (sec - hour * 3600) / 60;
        int second = sec % 60;
        timeText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
    }

    private void showToast2(String toastText) {
        ToastUtils.showToast(toastText);
    }

    @Override
    public void finish() {
        // Every way of leaving, including upload and close, ends with the same fade animation.
        super.finish();
        overridePendingTransition(R.anim.view_alpha_in, R.anim.view_alpha_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1 from a child screen started with REQUEST_CODE is passed up unchanged,
        // with its data, to this screen's own caller.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reset) {
            resetRecording();
        } else if (id == R.id.btn) {
            // updateUi runs right after the action, but it still shows the old phase unless a
            // callback has already changed it during advancePhase.
            advancePhase();
            updateUi();
        } else if (id == R.id.select_audio) {
        } else if (id == R.id.close) {
            finish();
        } else if (id == R.id.upload) {
            // Upload requires a file that still exists on disk. A reset deletes the file, so an
            // upload after a reset ends at the hint instead.
            if (recordFile != null && FileUtils.fileExists(recordFile.getPath())) {
                Intent intent = new Intent();
                intent.putExtra(ARG_PATH_KEY, recordFile.getPath());
                intent.putExtra(ARG_TIME_KEY, recordedDurationMs);
                setResult(1, intent);
                finish();
            } else {
                showToastLegacy("请先录音");
            }

        } else if (id == R.id.rl_record_all) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucent(this);
        setContentView(R.layout.ac_record_audio);
        initRecorder();
        resetRecording();
    }

    @Override
    protected void onDestroy() {
        // reset clears the listener before stopping a running recording, so this screen gets no
        // STOPPING callback while it is being destroyed.
        releaseRecorder();
        recorder.setListener(null);
        super.onDestroy();
    }

    @Override
    public void onError(int errorCode) {
        if (errorCode == AudioRecorder.ERROR_NOT_READY) {
            showToast2("录音还未准备完毕，请稍后");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        finish();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded() {
    }

    @Override
    public void onRelease() {
        phase = RecordPhase.RECORD_COMPLETE;
        updateTimeText(recordedDurationMs);
        updateUi();
    }

    @Override
    protected void bindViews() {
        canSelect = getIntent().getBooleanExtra("canselect", false);
        // maxTime stays in seconds here and is only scaled to milliseconds when handed to the
        // recorder.
        maxTime = getIntent().getLongExtra(PARAM_MAX_TIME_KEY, 0);
    }

    @Override
    protected void initData() {
        findClickableView(R.id.rl_record_all);
        selectAudioView = findClickableView(R.id.select_audio);
        recordButton = findClickableView(R.id.btn);
        imageView = findView(R.id.image);
        infoText = findView(R.id.text);
        timeText = findClickableView(R.id.time);
        findClickableView(R.id.close);
        findClickableView(R.id.reset);
        findClickableView(R.id.upload);
        findView(R.id.info_pan);
        actionView = findView(R.id.action_view);
        selectAudioView.setVisibility(canSelect ? View.VISIBLE : View.GONE);

        // The record-audio permission is asked for as soon as the views exist, with no callback,
        // before the first tap on the main button.
        PermissionRequester.requestRecordAudio(selectAudioView, null);
    }

    public static void start(Activity activity, int requestCode, boolean canSelect) {
        Intent intent = new Intent();
        intent.putExtra("canselect", canSelect);
        XLBaseActivity.startClassForResult(activity, requestCode, intent, RecordAudioActivity.class);
    }

    public static void start(Activity activity, int requestCode, boolean canSelect, long maxTime) {
        Intent intent = new Intent();
        intent.putExtra("canselect", canSelect);
        intent.putExtra(PARAM_MAX_TIME_KEY, maxTime);
        XLBaseActivity.startClassForResult(activity, requestCode, intent, RecordAudioActivity.class);
    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onStateChanged(AudioRecorder.RecordState state) {
        switch (state) {
            case IDLE:
                break;
            case INITIALIZED:
                break;
            case PREPARED:
                break;
            case STARTED:
                phase = RecordPhase.RECORD_ING;
                updateUi();
                break;
            case PAUSEED:
                break;
            case STOPPING:
                // Clips under one second are dropped back to the ready phase. For example, a stop
                // 800 ms after the start shows the too-short hint and sets the length to 0, while
                // 1500 ms moves to the recorded phase with 1500 kept.
                if (recorder.getDuration() < 1000) {
                    showToast2("录音时间过短");
                    phase = RecordPhase.RECORD;
                    recordedDurationMs = 0;
                } else {
                    phase = RecordPhase.RECORD_COMPLETE;
                    recordedDurationMs = recorder.getDuration();
                }
                updateUi();
                break;
        }
    }

    @Override
    public void onProgress(long elapsedMs) {
        updateTimeText(elapsedMs);
        if (maxTime == 0) {
            return;
        }
        // maxTime 以秒为单位
        long leftTimeMs = maxTime * 1000 - elapsedMs;
        if (leftTimeMs / 1000 == 10) {
            ToastUtils.showToastWithContext(this, "还可以再说10秒");
        }
    }

    @Override
    public void onProgress(int progress, int durationS) {
        // The playback position is passed in as milliseconds, so the timer counts up during
        // playback in the same format as during recording.
        updateTimeText(progress);
    }
    @Override
    public LifecycleOwner getAudioOwner() {
        return this;
    }

}
