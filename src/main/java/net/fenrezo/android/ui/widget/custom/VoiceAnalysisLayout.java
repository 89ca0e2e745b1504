/*
 * Drives a record-and-score panel through three modes: idle, recording and result. setMode toggles
 * which containers are visible, starts or stops the wave animation and countdown timer, and stamps
 * the recording start and duration. Tapping the trigger icon requests audio permission and then
 * asks the AnalysisListener to start or stop. The class only calls setMode with MODE_RESULT itself
 * (through setScoreAndAudio), so the caller must enter MODE_RECORDING. After a result, the stored
 * audio path can be played back through AudioPlayerManager. This layout is the PlaybackListener:
 * player callbacks swap the play/stop icon, drive a progress animator and show the remaining time.
 */
package net.fenrezo.android.ui.widget.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import app.api.AppResources;
import app.player.AudioPlayerManager;
import app.player.PlaybackListener;

import net.fenrezo.android.common.permission.PermissionRequester;
import net.fenrezo.android.common.tools.ActivityUtil;
import net.fenrezo.android.common.tools.ClickUtils;
import net.fenrezo.android.common.tools.TimeFormatter;
import net.fenrezo.android.common.tools.ToastUtils;
import net.fenrezo.android.common.tools.XLCountTimer;
import net.fenrezo.android.ui.question.ScoreLevelUtil;
import net.fenrezo.android.ui.widget.wave.MultiRoundRectWaveView;
import net.fenrezo.android.ui.widget.wave.WaveAnimator;

public class VoiceAnalysisLayout extends FrameLayout implements View.OnClickListener, PlaybackListener, ValueAnimator.AnimatorUpdateListener {
    /**
     * This value is the shared scale for the progress bar maximum, the animator range and the wave
     * animator. Changing it in one place alone would desync the bar from the animation.
     */
    private static final int PROGRESS_MAX = 1000;

    public static final int MODE_IDLE = 0;
    public static final int MODE_RECORDING = 1;
    public static final int MODE_RESULT = 2;

    private int mode = MODE_IDLE;
    private WaveAnimator waveAnimator;
    private TextView bestScoreText, curScoreText;
    private TextView costTimeText, recordTimeText, recordNotifyText;
    private RoundProgressBar progressBar;
    private CustomPlayIconView triggerIcon;
    private ImageView playSoundIcon;
    private LinearLayout costTimeContainer, curScoreContainer;
    private FrameLayout playSoundContainer;
    private String bestScore, audioPath;
    /**
     * Set true in onPlay and false in onLoaded. It decides whether a tap on the play area stops or
     * starts playback.
     */
    private boolean playing;
    private ValueAnimator animator;

    private boolean showRawScore;

    private boolean noRecord;
    private String noRecordReason;

    private XLCountTimer countTimer;
    /**
     * startTime keeps the value from the last entry into MODE_RECORDING, or 0 if there was none.
     * recordDuration is measured from it when MODE_RESULT is entered.
     */
    private long startTime, recordDuration;

    private AnalysisListener analysisListener;

    public VoiceAnalysisLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public VoiceAnalysisLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VoiceAnalysisLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResources.LayoutIds.voice_analysis_layout, this);

        triggerIcon = findViewById(AppResources.IdRes.vw_voiceAnalysis_triggerIcon);
        bestScoreText = findViewById(AppResources.IdRes.tv_voiceAnalysis_bestScore);
        curScoreText = findViewById(AppResources.IdRes.tv_voiceAnalysis_curScore);
        progressBar = findViewById(AppResources.IdRes.vw_voiceAnalysis_progress);
        // The bar is scaled to PROGRESS_MAX once, so later setValue calls pass animator values
        // directly.
        progressBar.updateProgress(0, PROGRESS_MAX);
        costTimeContainer = findViewById(AppResources.IdRes.ll_voiceAnalysis_costTimeContainer);
        curScoreContainer = findViewById(AppResources.IdRes.ll_voiceAnalysis_curScoreContainer);
        playSoundContainer = findViewById(AppResources.IdRes.fl_voiceAnalysis_playSoundContainer);
        playSoundIcon = findViewById(AppResources.IdRes.iv_voiceAnalysis_playSound);
        recordNotifyText = findViewById(AppResources.IdRes.tv_voiceAnalysis_recordNotify);
        costTimeText = findViewById(AppResources.IdRes.tv_voiceAnalysis_costTime);
        recordTimeText = findViewById(AppResources.IdRes.tv_voiceAnalysis_recordTime);
        MultiRoundRectWaveView leftSpeakWave = findViewById(AppResources.IdRes.view_voiceAnalysis_LeftSpeakWave);
        MultiRoundRectWaveView rightSpeakWave = findViewById(AppResources.IdRes.view_voiceAnalysis_rightSpeakWave);
        waveAnimator = new WaveAnimator(6, PROGRESS_MAX, leftSpeakWave, rightSpeakWave);

        ClickUtils.setSafeClickListener(triggerIcon, this);
        // Each tick writes the value it receives, formatted by TimeFormatter, into the
        // elapsed-time label shown while recording.
        countTimer = new XLCountTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                costTimeText.setText(TimeFormatter.formatMsFromMillis(millisUntilFinished));
            }
        };

        // The animator is reused for every playback, and only its duration changes per clip. It
        // reports each value to onAnimationUpdate.
        animator = new ValueAnimator();
        animator.setIntValues(0, PROGRESS_MAX);
        animator.addUpdateListener(this);
        playSoundContainer.setOnClickListener(this);
    }

    @Override
    public void onLoading() {

    }

    private void updateBestScoreVisibility() {
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when a
        // best score appears.
        if (TextUtils.isEmpty(bestScore)) {
            bestScoreText.setVisibility(INVISIBLE);
        } else {
            bestScoreText.setVisibility(VISIBLE);
        }
    }

    /**
     * This stops only the wave and countdown. Playback and the progress animator are left running.
     */
    private void stopTimers() {
        if (waveAnimator != null) {
            waveAnimator.stopWave();
        }
        if (countTimer != null) {
            countTimer.cancel();
        }
    }

    @Override
    public void onPlay() {
        playSoundIcon.setImageResource(AppResources.AppDrawables.xu_stop_middle_blue_circle);
        progressBar.setVisibility(VISIBLE);
        playing = true;
        // A negative player duration is clamped to 0, because ValueAnimator.setDuration throws on
        // negative values. With 0, the bar jumps straight to full.
        long duration = Math.max(AudioPlayerManager.getInstance().getDuration(), 0L);
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onLoaded() {
        // This resets the playback UI: it hides the bar, restores the play icon and the "my
        // recording" label, and cancels the animator.
        progressBar.setVisibility(GONE);
        playSoundIcon.setImageResource(AppResources.AppDrawables.xu_play_middle_blue_circle);
        recordTimeText.setText("我的录音");
        playing = false;
        animator.cancel();
    }

    @Override
    public void onProgress(int curPosition, int duration) {
        // The label shows the remaining time. For example, duration 8000 and position 3000 give
        // 5000 ms, which is formatted by TimeFormatter.
        recordTimeText.setText(TimeFormatter.formatMsFromMillis((long) (duration - curPosition)));
    }

    /**
     * analysisListener must already be set, because it is called without a null check.
     */
    public void stopRecord() {
        analysisListener.onStopRecord();
    }

    /**
     * The listener is notified only when recording. This method does not change mode, so the
     * caller must follow it with setMode if the UI should reset.
     */
    public void resetRecord() {
        if (mode == MODE_RECORDING) {
            analysisListener.onStopRecord();
        }
        stopTimers();
        if (playing) {
            stopPlayback();
        }
    }

    @Override
    public LifecycleOwner getAudioOwner() {
        return ActivityUtil.getLifecycleOwner(getContext());
    }

    public String getBestScore() {
        return bestScore;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value runs from 0 to PROGRESS_MAX over the clip length, matching the bar's
        // maximum.
        progressBar.setValue((int) animation.getAnimatedValue());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == AppResources.IdRes.vw_voiceAnalysis_triggerIcon) {

            // When recording is disabled, the given reason is shown, with a fixed fallback message
            // passed alongside it, and no permission is requested.
            if (noRecord) {
                ToastUtils.show(noRecordReason, "当前场景不需要录音");
                return;
            }

            PermissionRequester.requestRecordAudio(this, new PermissionRequester.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        // The start or stop decision uses mode at the time permission is granted,
                        // not at the time of the tap.
                        if (mode == MODE_RECORDING) {
                            analysisListener.onStopRecord();
                        } else {
                            analysisListener.onStartRecord();
                        }
                    }
                }
            });
        } else if (id == AppResources.IdRes.fl_voiceAnalysis_playSoundContainer) {
            if (playing) {
                stopPlayback();
            } else {
                startPlayback();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This stops the wave and countdown when the view leaves the window. Audio playback is not
        // stopped here.
        stopTimers();
        super.onDetachedFromWindow();
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    public void setBestScore(String bestScore) {
        this.bestScore = bestScore;
        updateBestScoreVisibility();
        // An empty score only hides the label, and its previous text is kept.
        if (!TextUtils.isEmpty(bestScore)) {
            this.bestScoreText.setText("历史最佳成绩：" + this.bestScore);
        }
    }

    public void setBestScoreLevel(int bestScoreLevel) {
        setBestScore(ScoreLevelUtil.getLevelText(bestScoreLevel));
    }

    public void setShowRawScore(boolean showRawScore) {
        this.showRawScore = showRawScore;
    }


    public void stopPlayback() {
        AudioPlayerManager.getInstance().stop();
    }

    public void startPlayback() {
        // There is nothing to play until setScoreAndAudio supplies a non-empty path.
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        AudioPlayerManager.getInstance().play(audioPath, this);
    }

    public void setPlaySoundVisible(boolean visible) {
        playSoundContainer.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showScore(int score, String audioPath) {
        // With showRawScore, a score of 87 shows as "87". Otherwise it shows the level text that
        // ScoreLevelUtil returns for 87.
        String scoreStr = showRawScore ? (score + "") : ScoreLevelUtil.getLevelText(score);
        setScoreAndAudio(scoreStr, audioPath);
    }

    public void setScoreAndAudio(String scoreStr, String audioPath) {
        curScoreText.setText(scoreStr);
        this.audioPath = audioPath;
        // The play area is shown only for a non-empty path. setMode(MODE_RESULT) then makes it
        // visible regardless of the path.
        setPlaySoundVisible(!TextUtils.isEmpty(audioPath));
        setMode(MODE_RESULT);
    }

    public boolean isRecording() {
        return mode == MODE_RECORDING;
    }

    public void setNoRecordReason(boolean noRecord, String noRecordReason) {
        this.noRecord = noRecord;
        this.noRecordReason = noRecordReason;
    }

    public void setMode(int mode) {
        // Any value other than RESULT or RECORDING takes the idle branch. The field still stores
        // the raw value, so isRecording returns false for it.
        this.mode = mode;
        switch (mode) {
            case MODE_RESULT:
                updateBestScoreVisibility();
                // Example: startTime 10,000 ms and a result at 25,500 ms give a recordDuration of
                // 15,500 ms.
                recordDuration = SystemClock.elapsedRealtime() - startTime;
                curScoreContainer.setVisibility(VISIBLE);
                playSoundContainer.setVisibility(VISIBLE);
                costTimeContainer.setVisibility(GONE);
                stopTimers();
                recordNotifyText.setVisibility(VISIBLE);
                triggerIcon.showIdleState();
                break;
            case MODE_RECORDING:
                // Any running playback is stopped before recording, and the best score is hidden
                // while the timer and wave run.
                stopPlayback();
                bestScoreText.setVisibility(INVISIBLE);
                startTime = SystemClock.elapsedRealtime();
                recordDuration = 0;
                curScoreContainer.setVisibility(GONE);
                playSoundContainer.setVisibility(GONE);
                costTimeContainer.setVisibility(VISIBLE);
                // The label is reset to zero first, so stale text from a previous run does not
                // show before the first tick.
                costTimeText.setText("00:00");
                waveAnimator.scheduleNextFrame();
                countTimer.start();
                recordNotifyText.setVisibility(INVISIBLE);
                triggerIcon.showRecordingState();
                break;
            case MODE_IDLE:
            default:
                updateBestScoreVisibility();
                recordDuration = 0;
                curScoreContainer.setVisibility(GONE);
                playSoundContainer.setVisibility(GONE);
                costTimeContainer.setVisibility(GONE);
                stopTimers();
                recordNotifyText.setVisibility(VISIBLE);
                triggerIcon.showIdleState();
                break;
        }
    }

    public interface AnalysisListener {
        void onStartRecord();

        void onStopRecord();
    }
}
