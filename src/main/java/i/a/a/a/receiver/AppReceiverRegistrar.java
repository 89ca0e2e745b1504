/*
 * On Android 8.0 and later, registers at runtime the broadcast receivers declared in the app's own
 * manifest, using DynamicReceiverManager. The callback here only runs after
 * FilteredRegistrationCallback's checks. A receiver is therefore registered only if it is allowed,
 * still has an action, and its class name contains the fixed prefix.
 */
package i.a.a.a.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;

import i.a.a.a.receiver.register.DynamicReceiverManager;
import i.a.a.a.receiver.register.RegistrationCallback;

/**
 * 动态注册广播接收器
 */
public class AppReceiverRegistrar {

    public static void registerDynamicReceivers(final Application application) {
        // Below API 26, nothing is registered here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // The callback is invoked once for each parsed receiver entry that survives the filter
        // checks.
        DynamicReceiverManager.registerReceivers(application, new RegistrationCallback() {
            @Override
            public boolean register(Context ctx, BroadcastReceiver receiver, IntentFilter filter, ActivityInfo info) {
                // Only receivers whose class name contains "net.fenrezo" are registered. Returning
                // false keeps the others unregistered and out of the result.
                if (!receiver.getClass().getName().contains("net.fenrezo")) {
                    return false;
                }
                // Registration uses the application passed in as context, so receivers stay
                // registered until they are unregistered through that same context.
                ctx.registerReceiver(receiver, filter);
                return true;
            }
        });

    }

}
