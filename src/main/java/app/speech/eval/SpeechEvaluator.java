/*
 * Drives a cloud speech-evaluation engine on behalf of one Activity. initEngine creates and
 * configures the engine, and the start methods build a per-request config and begin recording. The
 * engine's listener feeds begin, result, error, real-time and playback events back to the
 * EvalCallback on the UI thread. The recording and playing flags are set by these methods and
 * cleared by listener events. startWithConfig refuses to start until initEngine has succeeded.
 */
package app.speech.eval;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.constraint.ResultBody;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnRealTimeResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechEvaluator {
    /**
     * Action codes that dispatchEvent maps to the matching callback method.
     */
    private static final int ACTION_BEGIN = 0;
    private static final int ACTION_RESULT = 1;
    private static final int ACTION_ERROR = 2;

    private final Activity activity;
    private final EvalCallback callback;

    private SingEngine engine;
    private boolean initialized;
    private boolean playing;
    private boolean recording;
    /**
     * startTime is set when recording begins; recordDuration is reset then and filled in at
     * onRecordStop, so it reads 0 while recording.
     */
    private long startTime;
    private long recordDuration;

    private final OnRealTimeResultListener listener = new OnRealTimeResultListener() {
        @Override
        public void onBackVadTimeOut() {

        }

        // Raises the recording flag, notifies the UI, then starts the duration clock.
        @Override
        public void onBegin() {
            recording = true;
            notifyBegin();
            recordDuration = 0;
            startTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onEnd(ResultBody resultBody) {
            if (resultBody.g() != 0) {
                notifyError();
            }
        }

        @Override
        public void onFrontVadTimeOut() {

        }

        // The playing flag is cleared even when the activity is finishing and no callback runs.
        @Override
        public void onPlayCompeleted() {
            playing = false;
            if (activity != null && !activity.isFinishing() && callback != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPlayCompleted();
                    }
                });
            }
        }

        @Override
        public void onRealTimeEval(final JSONObject result) {
            if (activity != null && !activity.isFinishing() && callback != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRealTimeEval(result);
                    }
                });
            }
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int i) {

        }

        // Once the engine reports the recording length limit, stopping either submits for a result
        // or, when offline, reports an error.
        @Override
        public void onRecordLengthOut() {
            recording = false;
            stopRecording();
        }

        @Override
        public void onRecordStop() {
            recordDuration = SystemClock.elapsedRealtime() - startTime;
        }

        // Recording is cleared before the result is handed to handleResult.
        @Override
        public void onResult(JSONObject result) {
            recording = false;
            handleResult(result);
        }

        @Override
        public void onUpdateVolume(int i) {

        }
    };

    public SpeechEvaluator(Activity activity, EvalCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private void notifyError() {
        dispatchEvent(ACTION_ERROR, 0, null);
    }

    private void notifyBegin() {
        dispatchEvent(ACTION_BEGIN, 0, null);
    }

    public static String getDefaultWavPath(Context context) {
        return BaseSingEngine.getWavDefaultPath(context);
    }

    public long getRecordDuration() {
        return recordDuration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The flag is set only when an engine exists; it is cleared by stopPlayback or by the listener
     * when playback completes.
     */
    public void startPlayback() {
        BaseSingEngine engine = this.engine;
        if (engine != null) {
            playing = true;
            engine.playback();
        }
    }

    /**
     * Any running evaluation is cancelled quietly before the engine is deleted.
     */
    public void release() {
        cancelEval();
        BaseSingEngine engine = this.engine;
        if (engine != null) {
            engine.delete();
        }
    }

    public void stopPlayback() {
        BaseSingEngine engine = this.engine;
        if (engine != null) {
            playing = false;
            engine.stopPlayBack();
        }
    }

    /**
     * With a network, the engine is asked to stop, which leads to onResult. Offline, the
     * evaluation is cancelled quietly and an error is reported, since the cloud server cannot be
     * reached.
     */
    public void stopRecording() {
        if (EvalUtils.isNetworkAvailable(activity)) {
            BaseSingEngine engine = this.engine;
            if (engine != null) {
                engine.stop();
            }
        } else {
            cancelEval();
            notifyError();
        }
    }

    public String getWavPath() {
        BaseSingEngine engine = this.engine;
        if (engine != null) {
            return engine.getWavPath();
        }
        return null;
    }

    /**
     * Attaches the listener and audio-error callback, selects cloud evaluation, then builds and
     * applies the init config before createEngine. Any exception along the way leaves initialized
     * false.
     */
    public boolean initEngine() {
        try {
            engine = SingEngine.newInstance(activity);
            engine.setListener(listener);
            engine.setAudioErrorCallback(new AudioErrorCallback() {
                @Override
                public void onAudioError(int err) {
                    notifyError();
                }
            });
            engine.setServerType(com.constraint.CoreProvideTypeEnum.CLOUD);
            engine.setOpenVad(false, null);
            engine.setServerAPI("wss://api.cloud.ssapi.cn");
            JSONObject cfgData = engine.buildInitJson("", "");
            engine.setNewCfg(cfgData);
            engine.createEngine();
        } catch (Exception e) {
            e.printStackTrace();
            initialized = false;
            return false;
        }
        initialized = true;
        return true;
    }

    /**
     * Shows a toast and returns false when the engine is not initialized or no network is
     * available; otherwise applies the request config and starts recording.
     */
    private boolean startWithConfig(JSONObject config) {
        if (!initialized) {
            Toast.makeText(activity, "正在努力初始化中，请稍后", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!EvalUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            return false;
        }
        engine.setStartCfg(config);
        engine.start();
        return true;
    }

    /**
     * A space in the text selects sentence scoring, otherwise word scoring: "hello" uses
     * en.word.score, "good morning" uses en.sent.score. text must not be null.
     */
    public boolean startTextEval(String text) {
        boolean isTextSentence = text.contains(" ");
        return startEval(text, isTextSentence ? "en.sent.score" : "en.word.score", false);
    }

    /**
     * Requires an engine, because buildStartJson is called before the initialized check; a failure
     * is reported through onError.
     */
    public boolean startCharacterEval(List<String> chars) {
        try {
            JSONObject params = new JSONObject();
            params.put("coreType", "cn.pcha.score");
            params.put("", EvalUtils.toJsonArray(chars));
            params.put("rank", 100);
            return startWithConfig(engine.buildStartJson("guest", params));
        } catch (Exception e) {
            e.printStackTrace();
            notifyError();
        }
        return false;
    }

    /**
     * Prediction scoring is the only kind that requests feedback.
     */
    public boolean startPredictionEval(String text, boolean englishMode) {
        return startEval(text, englishMode ? "en.pred.score" : "cn.pred.score", true);
    }

    public void cancelEval() {
        BaseSingEngine engine = this.engine;
        if (engine != null) {
            engine.cancelQuiet();
        }
    }

    /**
     * Every request sets rank 100 and symbol 1. Errors while building the config are logged,
     * reported through onError, and give false.
     */
    private boolean startEval(String text, String coreType, boolean needFeedback) {
        try {
            JSONObject params = new JSONObject();
            params.put("coreType", coreType);
            params.put("refText", text);
            params.put("rank", 100);
            params.put("symbol", 1);
            if (needFeedback) {
                params.put("feedback", 1);
            }
            return startWithConfig(engine.buildStartJson("guest", params));
        } catch (Exception e) {
            e.printStackTrace();
            notifyError();
        }
        return false;
    }

    /**
     * Events are dropped when the activity is null or finishing, or there is no callback; score
     * and result matter only for ACTION_RESULT.
     */
    private void dispatchEvent(final int action, final int score, final JSONObject result) {
        if (activity != null && !activity.isFinishing() && callback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action == ACTION_BEGIN) {
                        callback.onBegin();
                    } else if (action == ACTION_RESULT) {
                        callback.onResult(score, result);
                    } else if (action == ACTION_ERROR) {
                        callback.onError();
                    }
                }
            });
        }
    }

    private void dispatchScore(int score, JSONObject resultJson) {
        dispatchEvent(ACTION_RESULT, score, resultJson);
    }

    /**
     * getJSONObject throws when "result" is absent, so that case reaches onError through the
     * catch. The callback gets the inner result object and its "overall" value, or 0 when that is
     * absent.
     */
    private void handleResult(JSONObject resultJson) {
        try {
            JSONObject result = resultJson.getJSONObject("result");
            if (result == null) {
                notifyError();
                return;
            }
            int overallScore = result.optInt("overall");
            dispatchScore(overallScore, result);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError();
        }
    }
}
