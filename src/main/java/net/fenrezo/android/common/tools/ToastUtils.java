package net.fenrezo.android.common.tools;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import app.util.AppContext;
import app.api.AppResources;
import app.toast.CustomToast;

public class ToastUtils {

    @Deprecated
    public static void showToast(Context context, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Empty or null text is skipped here. The context argument is not used.
        makeToast(text.toString());
    }

    @Deprecated
    public static void showToastUnchecked(Context context, CharSequence text) {
        // There is no check here, so null text throws at toString().
        makeToast(text.toString());
    }

    public static CustomToast makeLegacyToast(String text) {
        // Every factory returns null when no application is registered. Callers must handle null.
        if (AppContext.getApplication() == null) {
            return null;
        }
        return CustomToast.builder(AppContext.getApplication())
                .setText(text)
                .setLegacyStyle()
                .build();
    }

    public static CustomToast makeToast(String text) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        return CustomToast.builder(AppContext.getApplication())
                .setText(text)
                .build();
    }

    public static CustomToast makeLegacyToast(@StringRes int resId) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        return makeLegacyToast(AppContext.getApplication().getString(resId));
    }

    public static CustomToast makeToast(String errorMessage, @StringRes int defaultResId) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        // An empty or null message falls back to the given string resource.
        String eMessage = TextUtils.isEmpty(errorMessage) ? AppContext.getApplication().getString(defaultResId) : errorMessage;
        return CustomToast.builder(AppContext.getApplication())
                .setText(eMessage)
                .build();
    }

    public static CustomToast makeToastOrFallback(String text, String fallback) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        // The fallback is used as-is even when it is itself empty or null.
        String message = TextUtils.isEmpty(text) ? fallback : text;
        return CustomToast.builder(AppContext.getApplication())
                .setText(message)
                .build();
    }

    public static CustomToast makeToast(@StringRes int resId) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        return makeToast(AppContext.getApplication().getString(resId));
    }

    public static void showErrorToast(String errorMessage, String errorCode) {
        // For network error codes a fixed message replaces errorMessage entirely.
        if (CommonUtil.isNetworkError(errorCode)) {
            makeToast(AppResources.PermissionNames.notify_network_error);
        } else {
            makeToast(errorMessage, AppResources.PermissionNames.notify_toast_error);
        }
    }

}
