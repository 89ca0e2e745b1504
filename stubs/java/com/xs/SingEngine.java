// Stand-in for the speech-evaluation SDK's com.xs.SingEngine: with no engine in this build, every start ends in an error report.
package com.xs;

import android.content.Context;

import com.constraint.ResultBody;
import com.constraint.CoreProvideTypeEnum;
import com.xs.impl.AudioErrorCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SingEngine extends BaseSingEngine {
    private SingEngine() {
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine();
    }

    public void setAudioErrorCallback(AudioErrorCallback callback) {
    }

    public void setServerType(CoreProvideTypeEnum type) {
    }

    public void setOpenVad(boolean open, String vadResource) {
    }

    public void setServerAPI(String url) {
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        return new JSONObject().put("appKey", appKey).put("secretKey", secretKey);
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        return new JSONObject().put("userId", userId).put("request", request);
    }

    public void setNewCfg(JSONObject config) {
    }

    public void createEngine() {
    }

    public void setStartCfg(JSONObject config) {
    }

    public void start() {
        if (listener != null) {
            listener.onEnd(new ResultBody(-1));
        }
    }
}
