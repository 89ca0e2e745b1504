// Stand-in for playerbase's receiver.BaseCover (not served): a receiver with a view laid over the player.
package com.kk.taurus.playerbase.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.kk.taurus.playerbase.assist.OnAssistPlayEventHandler;

public abstract class BaseCover implements IReceiver {
    private final Context context;
    private final View coverView;
    private IReceiverGroup group;
    private StateGetter stateGetter;
    private OnReceiverEventListener eventSink;

    public BaseCover(Context context) {
        this.context = context;
        coverView = onCreateCoverView(context);
        coverView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onCoverAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onCoverDetachedToWindow();
            }
        });
    }

    public abstract View onCreateCoverView(Context context);

    public final View getView() {
        return coverView;
    }

    /** Covers of a higher level lie on top. */
    public int getCoverLevel() {
        return levelLow(0);
    }

    /**
     * The priority is added as given, so levelLow(40) gives 40, which sorts above levelMedium(0)
     * at 32. The library takes the priority modulo 32, which keeps each level inside its own band.
     */
    protected int levelLow(int priority) {
        return priority;
    }

    protected int levelMedium(int priority) {
        return 32 + priority;
    }

    protected int levelHigh(int priority) {
        return 64 + priority;
    }

    @Override
    public void bind(IReceiverGroup group, StateGetter stateGetter, OnReceiverEventListener eventSink) {
        this.group = group;
        this.stateGetter = stateGetter;
        this.eventSink = eventSink;
    }

    @Override
    public void onReceiverBind() {
    }

    @Override
    public void onReceiverUnBind() {
    }

    protected void onCoverAttachedToWindow() {
    }

    protected void onCoverDetachedToWindow() {
    }

    public void onProducerData(String key, Object data) {
    }

    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        return null;
    }

    public final View findViewById(int id) {
        return coverView.findViewById(id);
    }

    public final void setCoverVisibility(int visibility) {
        coverView.setVisibility(visibility);
    }

    public final GroupValue getGroupValue() {
        return group.getGroupValue();
    }

    public final StateGetter getStateGetter() {
        return stateGetter;
    }

    public final Context getContext() {
        return context;
    }

    public final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (eventSink != null) {
            eventSink.onReceiverEvent(eventCode, bundle);
        }
    }

    public final void requestResume(Bundle bundle) {
        notifyReceiverEvent(OnAssistPlayEventHandler.REQUEST_RESUME, bundle);
    }

    public final void requestPause(Bundle bundle) {
        notifyReceiverEvent(OnAssistPlayEventHandler.REQUEST_PAUSE, bundle);
    }

    public final void requestSeek(Bundle bundle) {
        notifyReceiverEvent(OnAssistPlayEventHandler.REQUEST_SEEK, bundle);
    }

    public final void requestRetry(Bundle bundle) {
        notifyReceiverEvent(OnAssistPlayEventHandler.REQUEST_RETRY, bundle);
    }

    public final void requestReplay(Bundle bundle) {
        notifyReceiverEvent(OnAssistPlayEventHandler.REQUEST_REPLAY, bundle);
    }
}
