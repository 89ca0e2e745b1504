package i.a.a.a.receiver.register;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Decides which manifest receivers are registered again at run time, and which of their actions
 * are left out (those given to excludeActions).
 */
public class ReceiverFilter {
    private final Set<String> excludedActions = Collections.synchronizedSet(new HashSet<String>());

    public static class Holder {
        private static final ReceiverFilter INSTANCE = new ReceiverFilter();

        public static ReceiverFilter getInstance() {
            return INSTANCE;
        }
    }

    public void excludeActions(String... actions) {
        if (actions != null) {
            Collections.addAll(excludedActions, actions);
        }
    }

    public boolean isActionExcluded(String action) {
        return action == null || excludedActions.contains(action);
    }

    /**
     * An enabled receiver that runs in its app's main process; one declared for another process
     * would otherwise be moved into this one.
     */
    public boolean isReceiverAllowed(ActivityInfo info) {
        if (info == null || !info.enabled) {
            return false;
        }
        String appProcess = info.applicationInfo != null ? info.applicationInfo.processName : null;
        return TextUtils.isEmpty(info.processName) || TextUtils.isEmpty(appProcess)
                || info.processName.equals(appProcess);
    }
}
