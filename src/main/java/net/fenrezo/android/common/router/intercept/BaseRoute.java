/*
 * Shared matching logic for route interceptors. intercept first asks the subclass hook
 * shouldIntercept. It then compares the path against the prefixes given to the constructor, and on
 * a hit calls the onMatched hook and returns true. Subclasses supply the prefixes and override
 * either hook; the defaults accept every path and do nothing on a match.
 */
package net.fenrezo.android.common.router.intercept;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.TextFormatUtils;

public class BaseRoute implements Interceptor {

    protected String[] paths;

    public BaseRoute(final String... paths) {
        this.paths = paths;
    }

    @Override
    public boolean intercept(Context context, @NonNull String path, @Nullable Intent intent, @Nullable Class targetClazz) {
        // Subclass veto comes first, so a rejected path is never parsed or compared.
        if (!shouldIntercept(context, path, intent, targetClazz)) {
            return false;
        }

        // With no registered prefixes nothing can match, so even an accepted path is let through.
        if (CollectionUtil2.isEmpty(paths)) {
            return false;
        }

        Uri uri = Uri.parse(path);
        if (uri == null) {
            // 非法的url直接跳过
            return false;
        }

        String data = uri.getSchemeSpecificPart();
        if (TextUtils.isEmpty(data)) {
            for (String tempPath : paths) {
                if (path.contains(tempPath)) {
                    onMatched(context);
                    return true;
                }
            }
            return false;
        }
        // The trimmed text is compared with startsWith, so a registered prefix must sit at its
        // very start; a query string after the prefix does not prevent a match.
        String cleanPath = TextFormatUtils.trimLeadingChars(data, '/', 2);

        for (String tempPath : paths) {
            if (cleanPath.startsWith(tempPath)) {
                onMatched(context);
                return true;
            }
        }
        return false;
    }

    protected boolean shouldIntercept(Context context, @NonNull String path, @Nullable Intent intent, @Nullable Class targetClazz) {
        return true;
    }

    protected void onMatched(Context context) {

    }

}
