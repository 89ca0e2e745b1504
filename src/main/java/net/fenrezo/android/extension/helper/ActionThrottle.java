/*
 * Rate-limits actions per channel key by keeping, in private storage, the time in milliseconds of
 * the last granted acquisition as a string, through one shared instance. tryAcquire grants and
 * stores the current time when nothing is stored or at least interval has passed. Otherwise it
 * refuses without writing.
 */
package net.fenrezo.android.extension.helper;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import account.session.AccountManager;
import i.a.a.b.storage.StorageHelper;
import net.fenrezo.android.common.tools.FileSizes;
import net.fenrezo.android.core.file.FileType;

public class ActionThrottle {
    private static final ActionThrottle INSTANCE = new ActionThrottle();

    public static ActionThrottle getInstance() {
        return INSTANCE;
    }

    private ActionThrottle() {
        // DO NOTHING
    }

    public boolean tryAcquire(String channel, long interval) {
        String oldValue = StorageHelper.getString(FileType.Private, channel);
        long now = System.currentTimeMillis();
        if (TextUtils.isEmpty(oldValue)) {
            oldValue = String.valueOf(now);
            StorageHelper.putString(FileType.Private, channel, oldValue);
            return true;
        }

        // Refusals write nothing, so the window counts from the last grant. Example: stored 1000,
        // interval 500: at now 1400 the gap is 400 and the call returns false; at 1500 it grants
        // and stores 1500.
        if (now - FileSizes.parseTimestamp(oldValue) >= interval) {
            oldValue = String.valueOf(now);
            StorageHelper.putString(FileType.Private, channel, oldValue);
            return true;
        }

        return false;
    }

    public boolean allowParentAutoCoach() {
        // Prefixing the user id gives each account its own one-day window.
        String channel = AccountManager.getInstance().getUserId() + "_AD_PARENT_AUTO_COACH";
        return tryAcquire(channel, TimeUnit.DAYS.toMillis(1L));
    }
}
