// Stand-in for playerbase's receiver.IReceiver (not served): what a group's receiver is told.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface IReceiver {
    /** Joins the receiver to its group, the player's state and the player's receiver-event sink. */
    void bind(IReceiverGroup group, StateGetter stateGetter, OnReceiverEventListener eventSink);

    void onReceiverBind();

    void onReceiverUnBind();

    void onErrorEvent(int eventCode, Bundle bundle);

    void onPlayerEvent(int eventCode, Bundle bundle);

    void onReceiverEvent(int eventCode, Bundle bundle);
}
