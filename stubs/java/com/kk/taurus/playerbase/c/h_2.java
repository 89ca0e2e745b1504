// Stand-in for playerbase's assist.RelationAssist under its shipped short name c.h: a player view with its covers; it has no decoder, so play() reports an error.
package com.kk.taurus.playerbase.c;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.e.a;
import com.kk.taurus.playerbase.f.f_2;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiver;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.StateGetter;

import java.util.ArrayList;
import java.util.List;

public class h_2 {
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
    private e_2 handler;
    private f_2 playerListener;
    private com.kk.taurus.playerbase.f.e_2 errorListener;
    private OnReceiverEventListener receiverListener;
    private a dataSource;
    private int state = STATE_IDLE;

    private final StateGetter stateGetter = new StateGetter() {
        @Override
        public int getState() {
            return state;
        }

        @Override
        public boolean isBuffering() {
            return false;
        }
    };

    private final OnReceiverEventListener eventSink = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            if (handler != null) {
                handler.a(h_2.this, eventCode, bundle);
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

    public h_2(Context context) {
        container = new FrameLayout(context);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (com.kk.taurus.playerbase.l.c_2 listener : gestureListeners()) {
                    listener.onDown(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (com.kk.taurus.playerbase.l.c_2 listener : gestureListeners()) {
                    listener.onSingleTapConfirmed(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (com.kk.taurus.playerbase.l.c_2 listener : gestureListeners()) {
                    listener.onDoubleTap(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (com.kk.taurus.playerbase.l.c_2 listener : gestureListeners()) {
                    listener.onLongPress(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (com.kk.taurus.playerbase.l.c_2 listener : gestureListeners()) {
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
                    for (com.kk.taurus.playerbase.l.c_2 listener : gestureListeners()) {
                        listener.c();
                    }
                }
                return true;
            }
        });
    }

    private List<IReceiver> receivers() {
        return group == null ? new ArrayList<IReceiver>() : new ArrayList<>(group.getReceivers());
    }

    private List<com.kk.taurus.playerbase.l.c_2> gestureListeners() {
        List<com.kk.taurus.playerbase.l.c_2> listeners = new ArrayList<>();
        for (IReceiver receiver : receivers()) {
            if (receiver instanceof com.kk.taurus.playerbase.l.c_2) {
                listeners.add((com.kk.taurus.playerbase.l.c_2) receiver);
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

    /** setEventAssistHandler */
    public void a(e_2 handler) {
        this.handler = handler;
    }

    /** getSuperContainer */
    public View d() {
        return container;
    }

    /** getReceiverGroup */
    public IReceiverGroup a() {
        return group;
    }

    /** setReceiverGroup */
    public void a(IReceiverGroup receiverGroup) {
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

    /** setOnReceiverEventListener */
    public void a(OnReceiverEventListener listener) {
        receiverListener = listener;
    }

    public void setOnPlayerEventListener(f_2 listener) {
        playerListener = listener;
    }

    public void setOnErrorEventListener(com.kk.taurus.playerbase.f.e_2 listener) {
        errorListener = listener;
    }

    /** setRenderType: nothing is rendered here. */
    public void b(int type) {
    }

    /** setRenderViewFactory: nothing is rendered here. */
    public void a(com.kk.taurus.playerbase.h.b_2 factory) {
    }

    /** attachContainer */
    public void a(ViewGroup parent, boolean updateRender) {
        if (container.getParent() == parent) {
            return;
        }
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDataSource(a dataSource) {
        this.dataSource = dataSource;
        Bundle bundle = com.kk.taurus.playerbase.f.a.a();
        bundle.putSerializable("serializable_data", dataSource);
        dispatchPlayerEvent(EVENT_DATA_SOURCE_SET, bundle);
        setState(STATE_INITIALIZED);
    }

    /** play: there is no decoder in this stand-in, so a set source ends in an error. */
    public void a(boolean updateRender) {
        if (dataSource == null) {
            return;
        }
        setState(STATE_ERROR);
        Bundle bundle = com.kk.taurus.playerbase.f.a.a();
        if (errorListener != null) {
            errorListener.a(ERROR_COMMON, bundle);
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

    public int getCurrentPosition() {
        return 0;
    }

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
        a((IReceiverGroup) null);
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        playerListener = null;
        errorListener = null;
        receiverListener = null;
    }

    private void setState(int newState) {
        state = newState;
        Bundle bundle = com.kk.taurus.playerbase.f.a.a();
        bundle.putInt("int_data", newState);
        dispatchPlayerEvent(EVENT_STATUS_CHANGE, bundle);
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        if (playerListener != null) {
            playerListener.b(eventCode, bundle);
        }
        for (IReceiver receiver : receivers()) {
            receiver.onPlayerEvent(eventCode, bundle);
        }
    }
}
