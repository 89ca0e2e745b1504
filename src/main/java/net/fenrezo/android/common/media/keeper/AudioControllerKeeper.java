/*
 * Keeps one current PlaybackListener, forwards playback events to it, and observes the lifecycle
 * of that listener's audio owner. Swapping listeners releases the old one and moves the lifecycle
 * observation to the new owner. When the current owner stops, the shared AudioPlayerManager
 * instance is stopped. Every notify call does nothing while no listener is set.
 */
package net.fenrezo.android.common.media.keeper;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.player.AudioPlayerManager;
import app.player.PlaybackListener;

public class AudioControllerKeeper implements LifecycleObserver {
    /**
     * The one listener that receives forwarded events; while it is null, events are dropped.
     */
    private PlaybackListener audioController;

    /**
     * Compares by reference: true only when a listener is set and its owner is this exact
     * LifecycleOwner.
     */
    private boolean isOwner(LifecycleOwner owner) {
        return audioController != null && audioController.getAudioOwner() == owner;
    }

    public void setAudioController(@Nullable PlaybackListener audioController) {
        // Setting the same listener again returns early, so it is neither released nor registered
        // twice.
        if (this.audioController == audioController) {
            return;
        }

        // The outgoing listener gets onRelease before the swap, and this keeper detaches from its
        // owner's lifecycle.
        if (this.audioController != null) {
            this.audioController.onRelease();
            if (this.audioController.getAudioOwner() != null) {
                this.audioController.getAudioOwner().getLifecycle().removeObserver(this);
            }
        }
        this.audioController = audioController;
        if (audioController != null && audioController.getAudioOwner() != null) {
            audioController.getAudioOwner().getLifecycle().addObserver(this);
        }
    }

    public PlaybackListener getAudioController() {
        return audioController;
    }

    public void notifyComplete() {
        if (this.audioController != null) {
            this.audioController.onComplete();
        }
    }

    public void notifyLoaded() {
        if (this.audioController != null) {
            this.audioController.onLoaded();
        }
    }

    public void notifyLoading() {
        if (this.audioController != null) {
            this.audioController.onLoading();
        }
    }

    public void releaseAudio() {
        if (this.audioController != null) {
            this.audioController.onRelease();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onLifeDestroy(LifecycleOwner owner) {
        owner.getLifecycle().removeObserver(this);
    }

    /**
     * Stops the global player only when the stopping owner belongs to the current listener; any
     * other observed owner is ignored.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onLifeStop(LifecycleOwner owner) {
        if (isOwner(owner)) {
            AudioPlayerManager.getInstance().stop();
        }
    }

    public void notifyPlay() {
        if (this.audioController != null) {
            this.audioController.onPlay();
        }
    }

    public void notifyProgress(int currentPosition, int duration) {
        if (this.audioController != null) {
            this.audioController.onProgress(currentPosition, duration);
        }
    }

    /**
     * Unlike setAudioController(null), this drops the reference without calling onRelease or
     * removing the lifecycle observer.
     */
    public void clearAudioController() {
        this.audioController = null;
    }
}
