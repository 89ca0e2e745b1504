/*
 * Callbacks an evaluation session reports on the UI thread; begin, result and error must be
 * implemented, while real-time and playback-finished hooks default to doing nothing.
 */
package app.speech.eval;

import org.json.JSONObject;

public abstract class EvalCallback {
    public void onRealTimeEval(JSONObject json) {}
    public abstract void onBegin();
    public abstract void onResult(int overall, JSONObject result);
    public abstract void onError();
    public void onPlayCompleted() {}
}
