/*
 * Callbacks a caller gives AudioPlayer, which forwards playback events to them through its
 * controller keeper.
 */
package app.player;

import androidx.lifecycle.LifecycleOwner;

public interface PlaybackListener {

    void onLoaded();

    void onPlay();

    void onLoading();

    /**
     * @param current 当前播放进度
     * @param total   总的录音长度
     */
    void onProgress(int current, int total);

    void onRelease();

    void onComplete();

    LifecycleOwner getAudioOwner();
}
