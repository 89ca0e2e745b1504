// Stand-in for playerbase's receiver.IReceiver under its shipped short name i.k: what a group's receiver is told.
package com.kk.taurus.playerbase.i;

import android.os.Bundle;

public interface k_2 {
    /** Joins the receiver to its group, the player's state and the player's receiver-event sink. */
    void bind(l_2 group, n_2 stateGetter, m_2 eventSink);

    /** onReceiverBind */
    void f();

    /** onReceiverUnBind */
    void d();

    /** onErrorEvent */
    void a(int eventCode, Bundle bundle);

    /** onPlayerEvent */
    void b(int eventCode, Bundle bundle);

    /** onReceiverEvent */
    void c(int eventCode, Bundle bundle);
}
