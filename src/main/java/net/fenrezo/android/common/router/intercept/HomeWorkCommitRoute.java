/*
 * Stops the homework-commit page with a toast saying the school has closed the feature, but only
 * when AuthorityManager reports code "202031" as restricted.
 */
package net.fenrezo.android.common.router.intercept;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.session.AuthorityManager;

import net.fenrezo.android.common.tools.ToastUtils;

public class HomeWorkCommitRoute extends BaseRoute {
    public HomeWorkCommitRoute() {
        super("homeWork/HomeWorkCommit");
    }

    @Override
    protected boolean shouldIntercept(Context context, @NonNull String path, @Nullable Intent intent, @Nullable Class targetClazz) {
        // The substring check skips the authority lookup for unrelated paths; BaseRoute's prefix
        // match still decides whether onMatched runs.
        if (path.contains("homeWork/HomeWorkCommit")) {
            return AuthorityManager.getInstance().isCodeRestricted("202031");
        } else {
            return false;
        }
    }

    @Override
    protected void onMatched(Context context) {
        ToastUtils.show("学校已关闭作业交流功能");
    }
}
