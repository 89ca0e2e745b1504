/*
 * Action strings for the broadcasts that the notification buttons send and the background audio
 * service's receiver listens for.
 */
package net.fenrezo.android.media.audio.background;

/**
 * 描述:后台播放音频 Action
 */
public class AudioActions {

    public static final String ACTION_PLAY_PAUSE = "AUDIO_ACTION_PLAY_PAUSE";
    public static final String ACTION_DELETE = "AUDIO_ACTION_DELETE";
}
