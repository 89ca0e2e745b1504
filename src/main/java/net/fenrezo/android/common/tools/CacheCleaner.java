/*
 * Clears cached data on a background executor and reports login state from the account manager.
 * clearAppCache and clearUserCache queue their deletions and return at once, so callers cannot
 * assume the files are gone when the call returns.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.text.TextUtils;

import account.session.AccountManager;
import app.core.storage.GreenDaoStorage;
import app.video.storage.entity.CacheCleanTask;
import net.fenrezo.android.common.permission.UrlWhiteListManager;
import net.fenrezo.android.core.concurrent.XLExecutor;
import net.fenrezo.android.core.file.FileCacheUtils;

public class CacheCleaner {

    /**
     * Only the file deletion runs on the executor; the navigation bar adjustment and optional
     * whitelist fetch run on the calling thread without waiting for it.
     */
    public static void clearAppCache(final Activity activity, boolean reloadWhiteList) {
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FileCacheUtils.clearAll();
            }
        });
        ViewUtils.adjustNavigationBarBackground(activity);
        if (reloadWhiteList) {
            UrlWhiteListManager.getInstance().fetchWhiteList();
        }
    }

    public static boolean isLoggedIn() {
        return AccountManager.getInstance().getLoginSession() != null
                && AccountManager.getInstance().getUser() != null
                && !TextUtils.isEmpty(AccountManager.getInstance().getToken2());
    }

    public static void clearUserCache() {
        XLExecutor.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // User files are deleted before the clean-task records, both inside one worker
                // task.
                FileCacheUtils.clearUserFiles();
                GreenDaoStorage.getInstance().deleteAll(CacheCleanTask.class);
            }
        });

    }
}
