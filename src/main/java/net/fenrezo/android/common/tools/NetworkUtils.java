/*
 * Answers connectivity questions. General availability is left to CommonUtils, while the mobile
 * check reads the active network itself.
 */
package net.fenrezo.android.common.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.CommonUtils;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    /** Connected through the mobile network, where data costs the user. */
    public static boolean isMobileNetwork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Wi-Fi, a network that is still connecting, or no network at all gives false, as does a
        // null context or a missing service.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
