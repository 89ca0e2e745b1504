package net.fenrezo.android.media.play2.controller;

import android.view.ViewGroup;

import com.kk.taurus.playerbase.f.e_2;
import com.kk.taurus.playerbase.f.f_2;
import com.kk.taurus.playerbase.receiver.GroupValue;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;

/**
 * BaseVideoController implements all of this by delegating to its player or to the player's
 * receiver group.
 */
public interface PlayerControl {

    /**
     * BaseVideoController passes type to the player unchanged, with no range check.
     */
    void setRenderType(int type);

    void setDataSource(com.kk.taurus.playerbase.e.a dataSource);

    void setDataSource(com.kk.taurus.playerbase.e.a dataSource, boolean assetResource);

    /**
     * BaseVideoController attaches here with clipping enabled, unlike the attachView(container,
     * false) calls used elsewhere.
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

    void setRenderViewFactory(com.kk.taurus.playerbase.h.b_2 factory);

    //receivers add or remove or setting
    void addReceiverStateListener(IReceiverGroup.OnGroupValueUpdateListener listener);

    void setReceiverGroup(IReceiverGroup receiverGroup);

    void addReceiverListener(OnReceiverEventListener receiverEventListener);

    void removeReceiver(String key);

    void addReceiver(String key, IReceiver receiver);

    /**
     * In BaseVideoController this is a no-op when no receiver group exists.
     */
    void setGroupValue(String key, Object obj);

    /**
     * Returns true only if the listener was registered. The remove methods below follow the same
     * rule.
     */
    boolean removePlayerListener(f_2 playerEventListener);

    GroupValue getGroupValues();

    /**
     * add specified listener for listening {@link f_2}
     *
     * @param playerEventListener player event the listener
     */
    void addPlayerListener(f_2 playerEventListener);

    void removeReceiverStateListener(IReceiverGroup.OnGroupValueUpdateListener listener);

    /**
     * 当前是否处于播放流程中
     */
    boolean isPlaybackActive();

    /**
     * @param errorEventListener error event the listener
     */
    void addErrorListener(e_2 errorEventListener);

    boolean removeErrorListener(e_2 errorEventListener);

    boolean removeReceiverListener(OnReceiverEventListener receiverEventListener);

    /**
     * get receiver group.
     *
     * @return receiver group
     */
    IReceiverGroup getReceiverGroup();

    int RENDER_SURFACE = 1;
    int RENDER_TEXTURE = 2;
    int RENDER_SURFACE_TEXTURE = 3;
    int RENDER_OPENGL = 4;
}
