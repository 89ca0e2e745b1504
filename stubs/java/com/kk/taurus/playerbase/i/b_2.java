// Stand-in for playerbase's receiver.BaseCover under its shipped short name i.b: a receiver with a view laid over the player.
package com.kk.taurus.playerbase.i;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.kk.taurus.playerbase.c.e_2;

public abstract class b_2 implements k_2 {
    private final Context context;
    private final View coverView;
    private l_2 group;
    private n_2 stateGetter;
    private m_2 eventSink;

    public b_2(Context context) {
        this.context = context;
        coverView = a(context);
        coverView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                k();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                l();
            }
        });
    }

    /** onCreateCoverView */
    public abstract View a(Context context);

    public final View getView() {
        return coverView;
    }

    /** getCoverLevel: covers of a higher level lie on top. */
    public int g() {
        return e(0);
    }

    /** levelLow */
    protected int e(int priority) {
        return priority;
    }

    /** levelMedium */
    protected int d(int priority) {
        return 32 + priority;
    }

    /** levelHigh */
    protected int c(int priority) {
        return 64 + priority;
    }

    @Override
    public void bind(l_2 group, n_2 stateGetter, m_2 eventSink) {
        this.group = group;
        this.stateGetter = stateGetter;
        this.eventSink = eventSink;
    }

    @Override
    public void f() {
    }

    @Override
    public void d() {
    }

    /** onCoverAttachedToWindow */
    protected void k() {
    }

    /** onCoverDetachedToWindow */
    protected void l() {
    }

    /** onProducerData */
    public void a(String key, Object data) {
    }

    /** onPrivateEvent */
    public Bundle d(int eventCode, Bundle bundle) {
        return null;
    }

    /** findViewById */
    public final View b(int id) {
        return coverView.findViewById(id);
    }

    /** setCoverVisibility */
    public final void a(int visibility) {
        coverView.setVisibility(visibility);
    }

    /** getGroupValue */
    public final g_2 i() {
        return group.a();
    }

    /** getStateGetter */
    public final n_2 a() {
        return stateGetter;
    }

    /** getContext */
    public final Context h() {
        return context;
    }

    /** notifyReceiverEvent */
    public final void f(int eventCode, Bundle bundle) {
        if (eventSink != null) {
            eventSink.c(eventCode, bundle);
        }
    }

    /** requestResume */
    public final void d(Bundle bundle) {
        f(e_2.REQUEST_RESUME, bundle);
    }

    /** requestPause */
    public final void h(Bundle bundle) {
        f(e_2.REQUEST_PAUSE, bundle);
    }

    /** requestSeek */
    public final void g(Bundle bundle) {
        f(e_2.REQUEST_SEEK, bundle);
    }

    /** requestRetry */
    public final void f(Bundle bundle) {
        f(e_2.REQUEST_RETRY, bundle);
    }

    /** requestReplay */
    public final void e(Bundle bundle) {
        f(e_2.REQUEST_REPLAY, bundle);
    }
}
