/*
 * Cancels MuteUpdater's pending downloads when Wi-Fi is switched off or its network connection
 * goes to DISCONNECTED, which matches the Wi-Fi-only rule that download checks when it starts.
 */
package net.fenrezo.android.common.mutedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiConnectionChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // WIFI开关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    MuteUpdater.getInstance().cancelPendingTasks();
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                // 网络连接状态的变化
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only the DISCONNECTED state cancels; intermediate states such as DISCONNECTING
                // leave downloads running.
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    MuteUpdater.getInstance().cancelPendingTasks();
                }
                break;
        }
    }
}
