/*
 * A single process-wide controller built on BaseVideoController. getInstance creates it lazily,
 * and releaseInstance or destroy tears it down, after which getInstance creates a fresh one.
 * playVideo attaches the shared player to a container and starts a url. Error events and the
 * switch-screen and back receiver events go to one PlayEventListener set by setPlayEventListener.
 * The static pause and stop helpers do nothing while no instance exists, so they never create one.
 */
package net.fenrezo.android.media.play2.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.assist.OnAssistPlayEventHandler;
import com.kk.taurus.playerbase.assist.RelationAssist;

import app.util.AppContext;
import net.fenrezo.android.media.play2.util.PlayEventListener;

/**
 * 全局单例的视频播放控制器
 * <p>
 * 播放、错误及receiver事件通过{@link #setPlayEventListener(PlayEventListener)}设置的监听回调给调用者
 */

public class GlobalVideoController extends BaseVideoController {

    /**
     * Only stored and read through setRenderMode and getRenderMode; setRenderType is what changes
     * the player.
     */
    private int renderMode;

    public static void releaseInstance() {
        if (instance == null) return;
        instance.destroy();
    }

    public static GlobalVideoController getInstance() {
        if (instance == null) {
            // The outer check skips locking once the instance exists; the inner check keeps two
            // threads from each building one.
            synchronized (GlobalVideoController.class) {
                if (instance == null) {
                    instance = new GlobalVideoController();
                }
            }
        }
        return instance;
    }

    public static void pausePlayer() {
        if (instance == null) return;
        instance.pause();
    }

    public static void stopPlayer() {
        if (instance == null) return;
        instance.stop();
    }

    public int getRenderMode() {
        return renderMode;
    }

    @Override
    protected RelationAssist createPlayer() {
        // Built on the application context rather than the caller's; the caller's context is used
        // only for the default receiver group.
        RelationAssist player = new RelationAssist(AppContext.getApplication());
        player.setEventAssistHandler(new OnAssistPlayEventHandler());
        return player;
    }

    public void playVideo(Context context, ViewGroup container, String videoUrl, String videoTitle) {
        // Makes sure a receiver group exists, then attaches with clipping. setDataSource then
        // plays the url, or shows the invalid-address text when the source is empty.
        setBackgroundIfEmpty(context, 2);
        attachToContainer(container);
        com.kk.taurus.playerbase.entity.DataSource dataSource = new com.kk.taurus.playerbase.entity.DataSource(videoUrl);
        dataSource.setTitle(videoTitle);
        setDataSource(dataSource);
    }

    @Override
    protected void initComponents() {

    }

    @Override
    public void destroy() {
        // Clearing instance before super.destroy means any getInstance call from then on returns a
        // new controller, not this one.
        eventListener = null;
        instance = null;
        super.destroy();
    }

    @Override
    protected void onErrorEvent(int eventCode, Bundle bundle) {
        if (eventListener != null) {
            // Error codes reach the listener through onPlayEvent; ActivityVideoPlayHelper's
            // onPlayEvent has an empty body.
            eventListener.onPlayEvent(eventCode, bundle);
        }
    }

    @Override
    protected void onPlayerEvent(int eventCode, Bundle bundle) {

    }

    @Override
    protected void onDataSourceSet(com.kk.taurus.playerbase.entity.DataSource dataSource) {

    }

    /**
     * -112 reads a float speed, defaulting to 1.0 when the key is missing. -104 and -100 are
     * forwarded as onSwitchScreenClicked and onBackClicked. -111 pauses when playing and resets
     * otherwise. Every code still reaches the receiver listeners afterwards.
     */
    @Override
    protected void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -112:
                //视频速度
                float speed = bundle.getFloat("KEY_VIDEO_SPEED", 1.0f);
                player.setSpeed(speed);
                break;
            case -104:
                if (eventListener != null) {
                    eventListener.onSwitchScreenClicked();
                }
                break;
            case -111:
                if (isPlaying()) {
                    pause();
                } else {
                    reset();
                }
                break;
            case -100:
                if (eventListener != null) {
                    eventListener.onBackClicked();
                }
                break;
        }
    }

    public void setPlayEventListener(PlayEventListener eventListener) {
        // A single slot: a later call replaces the previous listener, and destroy clears it.
        this.eventListener = eventListener;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    private static GlobalVideoController instance;
    private PlayEventListener eventListener;
}
