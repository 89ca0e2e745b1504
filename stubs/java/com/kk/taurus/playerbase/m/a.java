// Stand-in for playerbase's utils.NetworkUtils under its shipped short name m.a.
package com.kk.taurus.playerbase.m;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class a {
    private a() {
    }

    /** getNetworkState: -1 no connection, 1 Wi-Fi, 2 any other network. */
    public static int a(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
