/*
 * The contract for a video controller, implemented by BaseVideoController. It covers setting a
 * data source and container, basic playback commands and state, receivers and their shared group
 * values, and registering player, error and receiver listeners.
 */
package net.fenrezo.android.media.play2.controller;

import android.view.ViewGroup;

import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;

public interface PlayerControl {

    void setRenderType(int type);

    /**
     * BaseVideoController implements this as the two-argument form with assetResource false.
     */
    void setDataSource(com.kk.taurus.playerbase.entity.DataSource dataSource);

    /**
     * BaseVideoController passes assetResource to the player's play call after the source is set.
     */
    void setDataSource(com.kk.taurus.playerbase.entity.DataSource dataSource, boolean assetResource);

    /**
     * BaseVideoController attaches with clipping enabled.
     */
    void attachToContainer(ViewGroup container);

    //播放器
    int getState();

    int getCurrentPosition();

    boolean isPlaying();

    void pause();


    void resume();

    void stop();

    void reset();

    void destroy();

    void setRenderViewFactory(com.kk.taurus.playerbase.render.RenderViewFactory factory);

    //receivers add or remove or setting
    void addReceiverStateListener(IReceiverGroup.OnGroupValueUpdateListener listener);

    void setReceiverGroup(IReceiverGroup receiverGroup);

    void addReceiverListener(OnReceiverEventListener receiverEventListener);

    void removeReceiver(String key);

    void addReceiver(String key, IReceiver receiver);

    void setGroupValue(String key, Object obj);

    boolean removePlayerListener(OnPlayerEventListener playerEventListener);

    GroupValue getGroupValues();

    /**
     * add specified listener for listening {@link OnPlayerEventListener}
     *
     * @param playerEventListener player event the listener
     */
    void addPlayerListener(OnPlayerEventListener playerEventListener);

    /**
     * Counterpart of addReceiverStateListener; both act on the receiver group's shared values.
     */
    void removeReceiverStateListener(IReceiverGroup.OnGroupValueUpdateListener listener);

    /**
     * 当前是否处于播放流程中
     */
    boolean isPlaybackActive();

    /**
     * @param errorEventListener error event the listener
     */
    void addErrorListener(OnErrorEventListener errorEventListener);

    /**
     * Returns whether the listener had been registered.
     */
    boolean removeErrorListener(OnErrorEventListener errorEventListener);

    boolean removeReceiverListener(OnReceiverEventListener receiverEventListener);

    /**
     * get receiver group.
     *
     * @return receiver group
     */
    IReceiverGroup getReceiverGroup();

    /**
     * Interface fields are implicitly public static final, so these four render constants are
     * plain int constants.
     */
    int RENDER_SURFACE = 1;
    int RENDER_TEXTURE = 2;
    int RENDER_SURFACE_TEXTURE = 3;
    int RENDER_OPENGL = 4;
}
