/*
 * Static entry points for showing short messages as CustomToast instances built on the application
 * from AppContext. Text arrives as a String, a string resource, or a text-plus-fallback pair, is
 * resolved to one string, and is passed to CustomToast.builder. When no application is registered,
 * nothing is built and the make* methods return null. Most show* variants are aliases that
 * delegate to showToast, makeToast, makeToastOrFallback or showErrorToast and discard the result,
 * and every Context argument is accepted but never used.
 */
package net.fenrezo.android.common.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import app.util.AppContext;
import app.api.AppResources;
import app.toast.CustomToast;

public class ToastUtils {

    @Deprecated
    public static void showToast(Context context, CharSequence text) {
        // Empty or null text builds nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        makeToast(text.toString());
    }

    @Deprecated
    public static void showToastUnchecked(Context context, CharSequence text) {
        // There is no emptiness check: null text throws NullPointerException from toString, and
        // empty text still builds a toast.
        makeToast(text.toString());
    }

    public static CustomToast makeLegacyToast(String text) {
        // Without an application there is nothing to build on, so null is returned and callers
        // must handle it.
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
        // Resolves the resource through the application, then takes the same path as the String
        // overload.
        return makeLegacyToast(AppContext.getApplication().getString(resId));
    }

    public static CustomToast makeToast(String errorMessage, @StringRes int defaultResId) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        // An empty or null message falls back to the resource text, so a missing error message
        // still produces a toast.
        String eMessage = TextUtils.isEmpty(errorMessage) ? AppContext.getApplication().getString(defaultResId) : errorMessage;
        return CustomToast.builder(AppContext.getApplication())
                .setText(eMessage)
                .build();
    }

    public static CustomToast makeToastOrFallback(String text, String fallback) {
        if (AppContext.getApplication() == null) {
            return null;
        }
        // The fallback is used as given, with no check of its own, even if it is empty too.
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
        // Codes that CommonUtil.isNetworkError accepts show the fixed network notice and ignore
        // errorMessage. Other codes show errorMessage, or the default error text when it is empty.
        if (CommonUtil.isNetworkError(errorCode)) {
            makeToast(AppResources.PermissionNames.notify_network_error);
        } else {
            makeToast(errorMessage, AppResources.PermissionNames.notify_toast_error);
        }
    }

    public static void show(String text) {
        // This call resolves to the String overload of showToast, so empty text builds nothing.
        showToast(text);
    }

    public static void show(@StringRes int resId) {
        makeToast(resId);
    }

    public static void show(Context context, String text) {
        // Goes through the deprecated Context overload, which filters empty text the same way.
        showToast(context, text);
    }

    /** text, or the fallback when text is empty. */
    public static void show(String text, String fallback) {
        makeToastOrFallback(text, fallback);
    }

    /** Shows non-empty text and returns the toast; null when there was nothing to show. */
    public static CustomToast showToast(String text) {
        return TextUtils.isEmpty(text) ? null : makeToast(text);
    }

    public static CustomToast showToast(String text, String fallback) {
        return makeToastOrFallback(text, fallback);
    }

    public static void showToastWithContext(Context context, String text) {
        showToast(context, text);
    }

    public static void showText(String text) {
        showToast(text);
    }

    public static void showMessage(String text) {
        showToast(text);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showSuccess(String text) {
        showToast(text);
    }

    public static void showWarning(String text) {
        showToast(text);
    }

    public static void showError(String text) {
        showToast(text);
    }

    public static void showError(@StringRes int resId) {
        makeToast(resId);
    }

    public static void showFailure(String text) {
        showToast(text);
    }

    public static void showLongToast(String text) {
        // Builds directly rather than through makeToast so that it can set the long duration;
        // empty text or a missing application builds nothing.
        if (TextUtils.isEmpty(text) || AppContext.getApplication() == null) {
            return;
        }
        CustomToast.builder(AppContext.getApplication()).setText(text).setLongDuration().build();
    }

    public static void showOrDefault(String text, String fallback) {
        makeToastOrFallback(text, fallback);
    }

    public static void showWithDefault(String text, String fallback) {
        makeToastOrFallback(text, fallback);
    }

    public static void showMessageOrDefault(String text, String fallback) {
        makeToastOrFallback(text, fallback);
    }

    /** The arguments in onError's order: the message, then the error code. */
    public static void showError(String errorMessage, String errorCode) {
        showErrorToast(errorMessage, errorCode);
    }

    public static void showFailure(String errorMessage, String errorCode) {
        showErrorToast(errorMessage, errorCode);
    }

    /** Opens the page in the browser, over the top activity. */
    public static void openUrl(String url) {
        Activity top = ActivityStack.getTopActivity();
        // A current activity is needed to start from; with none, or with an empty url, nothing
        // happens.
        if (top == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            top.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            show("没有可以打开链接的应用");
        }
    }

}
