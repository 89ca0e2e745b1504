/*
 * Holds one shared AudioPlayer, so a new request takes over the sound from the current caller. The
 * toggle methods use isOwnedBy to tell whether the caller's listener is the one playing or
 * preparing. If so, toggle stops and frees the player and togglePause only pauses it; any other
 * caller starts its own URL.
 */
package app.player;

/**
 * 音频播放统一管理
 */
public class AudioPlayerManager {

    private AudioPlayer player;

    private static AudioPlayerManager instance = new AudioPlayerManager();

    public static AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public AudioPlayerManager() {
        player = new AudioPlayer();
    }

    public void play(String audioUrl, PlaybackListener listener) {
        player.play(audioUrl, listener);
    }

    public boolean isActive() {
        return player.isActive();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isPreparing() {
        return player.isPreparing();
    }

    public void pause() {
        player.pause();
    }

    /**
     * Releases the MediaPlayer rather than only stopping it; the next play creates a new one.
     */
    public void stop() {
        player.release();
    }

    public void playWithSpeed(String audioUrl, float speed, PlaybackListener listener) {
        player.playWithSpeed(audioUrl, speed, listener);
    }

    public void togglePlayWithSpeed(String audioUrl, float speed, PlaybackListener listener) {
        if (player.isOwnedBy(listener) && isActive()) {
            stop();
        } else {
            playWithSpeed(audioUrl, speed, listener);
        }
    }

    public void toggle(String audioUrl, PlaybackListener listener) {
        togglePlayWithSpeed(audioUrl, AudioPlayer.NORMAL_SPEED, listener);
    }

    public void prepare(String audioUrl, PlaybackListener listener) {
        player.prepare(audioUrl, listener);
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * After a pause, the same listener calling again plays the same URL. The player resumes it
     * from the paused position, at normal speed.
     */
    public void togglePause(String audioUrl, PlaybackListener listener) {
        if (player.isOwnedBy(listener) && isActive()) {
            pause();
        } else {
            play(audioUrl, listener);
        }
    }
}
