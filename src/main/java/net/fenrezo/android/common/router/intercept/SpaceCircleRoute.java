/*
 * Blocks paths beginning with "space/" or "circle/" with a not-yet-open toast while
 * AuthorityManager marks code "400010" as restricted.
 */
package net.fenrezo.android.common.router.intercept;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.session.AuthorityManager;

import net.fenrezo.android.common.tools.ToastUtils;

public class SpaceCircleRoute extends BaseRoute {
    public SpaceCircleRoute() {
        super("space/", "circle/");
    }

    @Override
    protected void onMatched(Context context) {
        ToastUtils.show("暂不开放空间功能");
    }

    @Override
    protected boolean shouldIntercept(Context context, @NonNull String url, @Nullable Intent intent, @Nullable Class targetClass) {
        // Ignores the path, so the authority lookup runs on every check and only the prefix match
        // in BaseRoute narrows the result.
        return AuthorityManager.getInstance().isCodeRestricted("400010");
    }
}
