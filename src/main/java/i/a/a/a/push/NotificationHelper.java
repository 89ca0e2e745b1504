/*
 * Creates one high-importance notification channel on Android 8.0 and later, and hands out
 * notification builders tied to that same channel id. Notifications built here show under that
 * channel once createNotificationChannel has run.
 */
package i.a.a.a.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.util.AppContext;

public class NotificationHelper {

    public static final String CHANNEL_ID = "notifyAndChat";
    public static final String CHANNEL_NAME = "通知和聊天";

    public static NotificationCompat.Builder createNotificationBuilder() {
        return new NotificationCompat.Builder(AppContext.getApplication(), CHANNEL_ID);
    }

    public static void createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Register the channel with the system
        NotificationManager notificationManager =
                AppContext.getApplication().getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
        );

        // The description reuses the display name. Calling this again with the same id is allowed,
        // and the system keeps the user's existing importance for that channel.
        channel.setDescription(CHANNEL_NAME);
        notificationManager.createNotificationChannel(channel);
    }
}
