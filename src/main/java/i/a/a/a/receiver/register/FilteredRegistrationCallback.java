/*
 * Wraps another RegistrationCallback and rejects a receiver before it reaches the wrapped one if
 * ReceiverFilter disallows it or its filter has no actions left. An accepted receiver goes to the
 * wrapped callback, whose result is returned. With no wrapped callback, it is registered directly.
 */
package i.a.a.a.receiver.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

/**
 * 只注册允许的广播，且过滤后的IntentFilter中必须还有action
 */
public class FilteredRegistrationCallback implements RegistrationCallback {

    private RegistrationCallback delegate;

    public FilteredRegistrationCallback(RegistrationCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean register(Context ctx, BroadcastReceiver receiver, IntentFilter filter, ActivityInfo info) {
        if (!ReceiverFilter.Holder.getInstance().isReceiverAllowed(info)) {
            return false;
        }
        // A filter ends up with no actions when every action was excluded, and an IntentFilter
        // without actions matches no intent.
        if(filter.countActions() == 0){
            return  false;
        }

        if (delegate != null) {
            return delegate.register(ctx, receiver, filter, info);
        } else {
            // Without a delegate, every receiver that passes both checks is registered and
            // reported as registered.
            ctx.registerReceiver(receiver, filter);
        }
        return true;
    }
}
