// Stand-in for the speech-evaluation SDK's com.xs.impl.OnRealTimeResultListener.
package com.xs.impl;

import com.constraint.ResultBody;

import org.json.JSONObject;

public interface OnRealTimeResultListener {
    void onBackVadTimeOut();

    void onBegin();

    void onEnd(ResultBody resultBody);

    void onFrontVadTimeOut();

    void onPlayCompeleted();

    void onRealTimeEval(JSONObject result);

    void onReady();

    void onRecordingBuffer(byte[] data, int size);

    void onRecordLengthOut();

    void onRecordStop();

    void onResult(JSONObject result);

    void onUpdateVolume(int volume);
}
