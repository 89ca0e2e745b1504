package i.a.a.a.receiver.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

/**
 * Returning false keeps the receiver out of the list that DynamicReceiverManager.registerReceivers
 * returns.
 */
public interface RegistrationCallback {
    /**
     * Registers the receiver.
     *
     * @param ctx application context
     * @param receiver the receiver
     * @param filter the intent filter
     * @param info the receiver class information read from the apk
     * @return true if the receiver was registered
     */
    boolean register(Context ctx, BroadcastReceiver receiver,
                     IntentFilter filter, ActivityInfo info);
}
