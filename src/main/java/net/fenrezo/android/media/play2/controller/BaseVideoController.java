/*
 * Wraps one playerbase RelationAssist and implements PlayerControl by delegating to it, leaving
 * player creation and event reactions to subclasses. Player, error and receiver events each pass
 * through an internal listener that first calls the subclass hook and then notifies the registered
 * listeners. Those internal listeners are bound to the player only when a non-empty data source is
 * set, so nothing is delivered before the first successful setDataSource. Receiver, group-value
 * and receiver-state operations do nothing without error while the player has no receiver group.
 */
package net.fenrezo.android.media.play2.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.kk.taurus.playerbase.assist.RelationAssist;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;

import net.fenrezo.android.media.play2.util.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有播放器并向外分发播放、错误及receiver事件
 */

public abstract class BaseVideoController implements PlayerControl {

    /**
     * init player
     */
    protected RelationAssist player;

    /**
     * The add methods skip a listener already present by equals, so each one is called at most
     * once per event.
     */
    private List<OnPlayerEventListener> playerEventListeners = new ArrayList<>();
    private List<OnErrorEventListener> errorEventListeners = new ArrayList<>();
    private List<OnReceiverEventListener> receiverEventListeners = new ArrayList<>();

    /**
     * player event listener.
     */
    private OnPlayerEventListener playerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            // The subclass hook runs before any registered listener.
            BaseVideoController.this.onPlayerEvent(eventCode, bundle);
            dispatchPlayerEvent(eventCode, bundle);
        }
    };
    /**
     * error listener.
     */
    private OnErrorEventListener errorEventListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int eventCode, Bundle bundle) {
            BaseVideoController.this.onErrorEvent(eventCode, bundle);
            dispatchErrorEvent(eventCode, bundle);
        }
    };
    /**
     * receiver listener.
     */
    private OnReceiverEventListener receiverEventListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            BaseVideoController.this.onReceiverEvent(eventCode, bundle);
            dispatchReceiverEvent(eventCode, bundle);
        }
    };

    private void dispatchErrorEvent(int eventCode, Bundle bundle) {
        // Iterates the live list, so adding or removing a listener from inside this callback makes
        // the for-each throw ConcurrentModificationException.
        for (OnErrorEventListener listener : errorEventListeners) {
            listener.onErrorEvent(eventCode, bundle);
        }
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        for (OnPlayerEventListener listener : playerEventListeners) {
            listener.onPlayerEvent(eventCode, bundle);
        }
    }

    private void dispatchReceiverEvent(int eventCode, Bundle bundle) {
        for (OnReceiverEventListener listener : receiverEventListeners) {
            listener.onReceiverEvent(eventCode, bundle);
        }
    }

    @Override
    public void destroy() {
        // Listeners and receivers are cleared before the player is destroyed; the lists remain
        // usable afterwards, but the player does not come back.
        playerEventListeners.clear();
        errorEventListeners.clear();
        receiverEventListeners.clear();
        IReceiverGroup receiverGroup = getReceiverGroup();
        if (receiverGroup != null) {
            receiverGroup.clearReceivers();
        }
        player.destroy();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getState() {
        return player.getState();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public boolean removePlayerListener(OnPlayerEventListener playerEventListener) {
        // Returns false when the listener was not registered.
        return playerEventListeners.remove(playerEventListener);
    }

    /**
     * Compares with the direct parent only, so a container higher up the tree gives false. Also
     * false when player.getSuperContainer() returns null.
     */
    public boolean isPlayerInContainer(ViewGroup container) {
        return player.getSuperContainer() != null
                && player.getSuperContainer().getParent() == container;
    }

    @Override
    public IReceiverGroup getReceiverGroup() {
        return player.getReceiverGroup();
    }

    private void bindListeners() {
        // The player holds one listener of each kind; these three dispatchers fill those slots, so
        // outside listeners reach the player through the add methods.
        player.setOnPlayerEventListener(playerEventListener);
        player.setOnErrorEventListener(errorEventListener);
        player.setOnReceiverEventListener(receiverEventListener);
    }

    @Override
    public void addErrorListener(OnErrorEventListener errorEventListener) {
        if (errorEventListeners.contains(errorEventListener)) {
            return;
        }
        errorEventListeners.add(errorEventListener);
    }

    @Override
    public void addPlayerListener(OnPlayerEventListener playerEventListener) {
        if (playerEventListeners.contains(playerEventListener)) {
            return;
        }
        playerEventListeners.add(playerEventListener);
    }

    @Override
    public void addReceiverListener(OnReceiverEventListener receiverEventListener) {
        if (receiverEventListeners.contains(receiverEventListener)) {
            return;
        }
        receiverEventListeners.add(receiverEventListener);
    }

    @Override
    public boolean removeErrorListener(OnErrorEventListener errorEventListener) {
        return errorEventListeners.remove(errorEventListener);
    }

    @Override
    public boolean removeReceiverListener(OnReceiverEventListener receiverEventListener) {
        return receiverEventListeners.remove(receiverEventListener);
    }

    public void prepareIdle(Context context, ViewGroup container, String idleText) {
        // A null context skips creating a default receiver group, so the text below is stored only
        // if a group already exists.
        if (context != null) {
            setBackgroundIfEmpty(context, IDLE_WITHOUT_CTRL);
        }
        // Re-attaches, without clipping, only when this container is not already the direct parent
        // of the player's container.
        if (container != null && !isPlayerInContainer(container)) {
            attachView(container, false);
        }
        GroupValue values = getGroupValues();
        if (values != null) {
            // The idle text is handed to receivers as a group value.
            values.putString("KEY_IDLE_WITH_TXT", idleText);
        }
    }

    protected BaseVideoController() {
        // Runs inside the superclass constructor, so both hooks run before any subclass field
        // initializers; a subclass cannot rely on its initialized fields there.
        player = createPlayer();
        initComponents();
    }

    @Override
    public void addReceiverStateListener(IReceiverGroup.OnGroupValueUpdateListener listener) {
        GroupValue values = getGroupValues();
        if (values != null) {
            values.registerOnGroupValueUpdateListener(listener);
        }
    }

    /**
     * 当前是否处于播放流程中
     */
    @Override
    public boolean isPlaybackActive() {
        int state = getState();
        // False for six fixed state values, true for every other state the player reports.
        return state != -2
                && state != -1
                && state != 0
                && state != 1
                && state != 6
                && state != 5;
    }

    @Override
    public void setRenderType(int type) {
        player.setRenderType(type);
    }

    protected abstract RelationAssist createPlayer();

    protected abstract void initComponents();

    private static final int IDLE_WITHOUT_CTRL = 2;

    @Override
    public GroupValue getGroupValues() {
        IReceiverGroup receiverGroup = getReceiverGroup();
        // Null while no receiver group is set; the methods below then skip their work.
        return receiverGroup == null ? null : receiverGroup.getGroupValue();
    }

    @Override
    public void setGroupValue(String key, Object obj) {
        GroupValue values = getGroupValues();
        if (values != null) {
            values.putObject(key, obj);
        }
    }

    @Override
    public void removeReceiverStateListener(IReceiverGroup.OnGroupValueUpdateListener listener) {
        GroupValue values = getGroupValues();
        if (values != null) {
            values.unregisterOnGroupValueUpdateListener(listener);
        }
    }

    @Override
    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        player.setReceiverGroup(receiverGroup);
    }

    @Override
    public final void removeReceiver(String key) {
        IReceiverGroup receiverGroup = getReceiverGroup();
        if (receiverGroup != null) {
            receiverGroup.removeReceiver(key);
        }
    }

    @Override
    public final void addReceiver(String key, IReceiver receiver) {
        IReceiverGroup receiverGroup = getReceiverGroup();
        if (receiverGroup != null) {
            receiverGroup.addReceiver(key, receiver);
        }
    }

    @Override
    public void attachToContainer(ViewGroup container) {
        // attachToContainer always clips; attachView lets callers such as the full-screen helper
        // attach without clipping.
        attachView(container, true);
    }

    public void attachView(ViewGroup container, boolean clipRect) {
        player.attachContainer(container, clipRect);
    }

    @Override
    public void setDataSource(com.kk.taurus.playerbase.entity.DataSource dataSource) {
        setDataSource(dataSource, false);
    }

    @Override
    public void setDataSource(com.kk.taurus.playerbase.entity.DataSource dataSource, boolean assetResource) {
        // The background color below is applied even when the source turns out empty.
        boolean isEmptySource = PlayerUtils.isEmptySource(dataSource);
        setBackgroundColor2(0xFF212121);
        // An empty source only posts a fixed message for receivers and returns, so listeners stay
        // unbound and nothing plays.
        if (isEmptySource) {
            GroupValue values = getGroupValues();
            if (values != null) {
                values.putString("KEY_IDLE_WITH_TXT", "无效播放地址");
            }
            return;
        }
        // Listeners are bound before play so that events raised while starting are delivered; the
        // source is also stored under "data_source" for receivers.
        bindListeners();
        onDataSourceSet(dataSource);
        player.setDataSource(dataSource);
        setGroupValue("data_source", dataSource);
        player.play(assetResource);
    }

    /**
     * 没有receiver group时设置默认样式
     */
    public void setBackgroundIfEmpty(Context context, int status) {
        IReceiverGroup receiverGroup = getReceiverGroup();
        // An existing group is kept; only a missing one is replaced by the default cover group.
        if (receiverGroup == null) {
            receiverGroup = PlayerUtils.createDefaultCoverGroup(context);
            setReceiverGroup(receiverGroup);
        }
    }

    @Override
    public void setRenderViewFactory(com.kk.taurus.playerbase.render.RenderViewFactory factory) {
        player.setRenderViewFactory(factory);
    }

    /**
     * No-op when player or player.getSuperContainer() is null.
     */
    public void setBackgroundColor2(int color) {
        if (player != null && player.getSuperContainer() != null) {
            player.getSuperContainer().setBackgroundColor(color);
        }
    }

    /**
     * for subclass override method
     */
    protected abstract void onErrorEvent(int eventCode, Bundle bundle);

    /**
     * Player event hook, run before the registered player listeners.
     */
    protected abstract void onPlayerEvent(int eventCode, Bundle bundle);

    /**
     * Called for a non-empty source after listeners are bound and before the player receives the
     * source.
     */
    protected abstract void onDataSourceSet(com.kk.taurus.playerbase.entity.DataSource dataSource);

    /**
     * Receiver event hook, run before the registered receiver listeners.
     */
    protected abstract void onReceiverEvent(int eventCode, Bundle bundle);
}
