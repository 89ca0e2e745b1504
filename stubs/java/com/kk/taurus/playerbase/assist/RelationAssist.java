// Stand-in for playerbase's assist.RelationAssist (not served): a player view with its covers; it has no decoder, so play() reports an error.
package com.kk.taurus.playerbase.assist;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.StateGetter;

import java.util.ArrayList;
import java.util.List;

public class RelationAssist {
    private static final int STATE_END = -2;
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final int EVENT_DATA_SOURCE_SET = -99001;
    private static final int EVENT_STATUS_CHANGE = -99031;
    private static final int ERROR_COMMON = -88011;

    private final FrameLayout container;
    private final List<BaseCover> covers = new ArrayList<>();
    private IReceiverGroup group;
    private OnAssistPlayEventHandler handler;
    private OnPlayerEventListener playerListener;
    private com.kk.taurus.playerbase.event.OnErrorEventListener errorListener;
    private OnReceiverEventListener receiverListener;
    private DataSource dataSource;
    private int state = STATE_IDLE;

    private final StateGetter stateGetter = new StateGetter() {
        @Override
        public int getState() {
            return state;
        }

        @Override
        public boolean isBuffering() {
            // This is always false here, while the library reports buffering from its decoder.
            return false;
        }
    };

    private final OnReceiverEventListener eventSink = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            if (handler != null) {
                handler.onAssistHandle(RelationAssist.this, eventCode, bundle);
            }
            if (receiverListener != null) {
                receiverListener.onReceiverEvent(eventCode, bundle);
            }
            for (IReceiver receiver : receivers()) {
                receiver.onReceiverEvent(eventCode, bundle);
            }
        }
    };

    private final IReceiverGroup.OnReceiverGroupChangeListener groupChangeListener = new IReceiverGroup.OnReceiverGroupChangeListener() {
        @Override
        public void onReceiverAdded(IReceiver receiver) {
            attach(receiver);
        }

        @Override
        public void onReceiverRemoved(IReceiver receiver) {
            detach(receiver);
        }
    };

    public RelationAssist(Context context) {
        container = new FrameLayout(context);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (com.kk.taurus.playerbase.touch.OnTouchGestureListener listener : gestureListeners()) {
                    listener.onDown(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (com.kk.taurus.playerbase.touch.OnTouchGestureListener listener : gestureListeners()) {
                    listener.onSingleTapConfirmed(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (com.kk.taurus.playerbase.touch.OnTouchGestureListener listener : gestureListeners()) {
                    listener.onDoubleTap(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (com.kk.taurus.playerbase.touch.OnTouchGestureListener listener : gestureListeners()) {
                    listener.onLongPress(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (com.kk.taurus.playerbase.touch.OnTouchGestureListener listener : gestureListeners()) {
                    listener.onScroll(e1, e2, distanceX, distanceY);
                }
                return true;
            }
        });
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    for (com.kk.taurus.playerbase.touch.OnTouchGestureListener listener : gestureListeners()) {
                        listener.onEndGesture();
                    }
                }
                return true;
            }
        });
    }

    private List<IReceiver> receivers() {
        return group == null ? new ArrayList<IReceiver>() : new ArrayList<>(group.getReceivers());
    }

    private List<com.kk.taurus.playerbase.touch.OnTouchGestureListener> gestureListeners() {
        List<com.kk.taurus.playerbase.touch.OnTouchGestureListener> listeners = new ArrayList<>();
        for (IReceiver receiver : receivers()) {
            if (receiver instanceof com.kk.taurus.playerbase.touch.OnTouchGestureListener) {
                listeners.add((com.kk.taurus.playerbase.touch.OnTouchGestureListener) receiver);
            }
        }
        return listeners;
    }

    private void attach(IReceiver receiver) {
        receiver.bind(group, stateGetter, eventSink);
        receiver.onReceiverBind();
        if (receiver instanceof BaseCover) {
            BaseCover cover = (BaseCover) receiver;
            int index = 0;
            // All covers share the one FrameLayout, ordered by level. Each new cover goes after
            // every cover of equal or lower level. For example, with levels [0, 64] already
            // present, a cover of level 32 goes to index 1. A second cover of level 0 also lands
            // at index 1, after the first one.
            while (index < covers.size() && covers.get(index).getCoverLevel() <= cover.getCoverLevel()) {
                index++;
            }
            covers.add(index, cover);
            container.addView(cover.getView(), index, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void detach(IReceiver receiver) {
        receiver.onReceiverUnBind();
        if (receiver instanceof BaseCover) {
            covers.remove(receiver);
            container.removeView(((BaseCover) receiver).getView());
        }
    }

    public void setEventAssistHandler(OnAssistPlayEventHandler handler) {
        this.handler = handler;
    }

    public View getSuperContainer() {
        return container;
    }

    public IReceiverGroup getReceiverGroup() {
        return group;
    }

    public void setReceiverGroup(IReceiverGroup receiverGroup) {
        if (receiverGroup == group) {
            return;
        }
        if (group != null) {
            group.setOnReceiverGroupChangeListener(null);
            for (IReceiver receiver : receivers()) {
                detach(receiver);
            }
        }
        group = receiverGroup;
        if (group != null) {
            for (IReceiver receiver : receivers()) {
                attach(receiver);
            }
            group.setOnReceiverGroupChangeListener(groupChangeListener);
        }
    }

    public void setOnReceiverEventListener(OnReceiverEventListener listener) {
        receiverListener = listener;
    }

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        playerListener = listener;
    }

    public void setOnErrorEventListener(com.kk.taurus.playerbase.event.OnErrorEventListener listener) {
        errorListener = listener;
    }

    /** Nothing is rendered here. */
    public void setRenderType(int type) {
    }

    /** Nothing is rendered here. */
    public void setRenderViewFactory(com.kk.taurus.playerbase.render.RenderViewFactory factory) {
    }

    /**
     * The updateRender argument is ignored; only the container view is moved, since this stub has
     * no render view to update.
     */
    public void attachContainer(ViewGroup parent, boolean updateRender) {
        if (container.getParent() == parent) {
            return;
        }
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        Bundle bundle = com.kk.taurus.playerbase.event.BundlePool.obtain();
        bundle.putSerializable("serializable_data", dataSource);
        dispatchPlayerEvent(EVENT_DATA_SOURCE_SET, bundle);
        setState(STATE_INITIALIZED);
    }

    /** There is no decoder in this stand-in, so a set source ends in an error. */
    public void play(boolean updateRender) {
        if (dataSource == null) {
            return;
        }
        setState(STATE_ERROR);
        Bundle bundle = com.kk.taurus.playerbase.event.BundlePool.obtain();
        if (errorListener != null) {
            errorListener.onErrorEvent(ERROR_COMMON, bundle);
        }
        for (IReceiver receiver : receivers()) {
            receiver.onErrorEvent(ERROR_COMMON, bundle);
        }
    }

    /** Nothing plays here, so there is no speed to change. */
    public void setSpeed(float speed) {
    }

    public int getState() {
        return state;
    }

    /**
     * This is always 0, because nothing plays in this stub; the library returns the decoder's
     * position.
     */
    public int getCurrentPosition() {
        return 0;
    }

    /**
     * play() only ever sets STATE_ERROR, so STATE_STARTED is never reached in this stub. This
     * stays false, and pause(), resume() and stop() leave the state as it is, unlike the library,
     * where they act on a playing decoder.
     */
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    public void pause() {
        if (state == STATE_STARTED) {
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            setState(STATE_STARTED);
        }
    }

    public void stop() {
        if (state == STATE_STARTED || state == STATE_PAUSED) {
            setState(STATE_STOPPED);
        }
    }

    public void reset() {
        setState(STATE_IDLE);
    }

    public void destroy() {
        setState(STATE_END);
        setReceiverGroup((IReceiverGroup) null);
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        playerListener = null;
        errorListener = null;
        receiverListener = null;
    }

    private void setState(int newState) {
        state = newState;
        Bundle bundle = com.kk.taurus.playerbase.event.BundlePool.obtain();
        bundle.putInt("int_data", newState);
        dispatchPlayerEvent(EVENT_STATUS_CHANGE, bundle);
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        if (playerListener != null) {
            playerListener.onPlayerEvent(eventCode, bundle);
        }
        for (IReceiver receiver : receivers()) {
            receiver.onPlayerEvent(eventCode, bundle);
        }
    }
}
