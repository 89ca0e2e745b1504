/*
 * Builds and posts the single custom notification for the background audio service under one fixed
 * id, so each post replaces the previous one. refresh, showPlaying and showPaused map to
 * postNotification flag pairs (loading, playing, paused), and buildNotification turns the flags
 * into a RemoteViews layout with the title, a play button whose icon follows the playing flag, or
 * a progress bar while loading. The play button, the close button and the swipe-away delete all
 * send broadcast PendingIntents carrying AudioActions, which the service's receiver handles.
 * createChannel registers a channel for Android O and later.
 */
package net.fenrezo.android.media.audio.background;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import i.a.a.a.push.NotificationHelper;
import app.api.AppResources;

/**
 * 描述:后台音频服务状态栏通知渲染类
 */
public class AudioNotifier {

    /**
     * Both PendingIntents share this request code but have different actions, so they stay
     * distinct PendingIntents.
     */
    private static final int REQUEST_CODE = 3300;
    /**
     * Package-private so the service can pass the same id to startForeground; later notify calls
     * with this id then update the foreground notification.
     */
    static final int NOTIFICATION_ID = 33015620;
    private Service service;
    /**
     * Default title until setTitle runs; setTitle stores whatever it is given, including null.
     */
    private String title = "试听音频";

    public AudioNotifier(Service service) {
        this.service = service;
    }

    private PendingIntent deleteIntent() {
        Intent delIntent = new Intent(AudioActions.ACTION_DELETE);
        return PendingIntent
                .getBroadcast(service, REQUEST_CODE, delIntent, PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent playPauseIntent() {
        Intent playPauseIntent = new Intent(AudioActions.ACTION_PLAY_PAUSE);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this action and replaces its
        // extras.
        return PendingIntent.getBroadcast(service, REQUEST_CODE, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void cancelNotification() {
        NotificationManagerCompat.from(service).cancel(NOTIFICATION_ID);
    }

    public void refresh() {
        // Loading takes priority in the layout: the play button is hidden and the progress bar
        // shown, whatever isPlaying is.
        postNotification(true, true);
    }

    public void showPaused() {
        postNotification(false, false);
    }

    public void showPlaying() {
        postNotification(true, false);
    }


    private void postNotification(boolean isPlaying, boolean isLoading) {
        Notification notification = buildNotification(isPlaying, isLoading);
        NotificationManagerCompat.from(service).notify(NOTIFICATION_ID, notification);
    }

    public void setTitle(String name) {
        title = name;
    }

    public Notification buildNotification(boolean isPlaying, boolean isLoading) {
        NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder();

        builder.setSmallIcon(AppResources.AppDrawables.xm_audio_notify_icon)
               .setDeleteIntent(deleteIntent())
               .setVisibility(Notification.VISIBILITY_PUBLIC);

        RemoteViews remoteViews = new RemoteViews(service.getPackageName(), AppResources.LayoutIds.xl_audio_notification_remote_view);
        remoteViews.setTextViewText(AppResources.IdRes.tv_backgroundMusic_notifyTitle, title);
        // isPlaying chooses which of the two drawables the play button shows.
        remoteViews.setImageViewResource(AppResources.IdRes.iv_backgroundMusic_notifyPlay, isPlaying ? AppResources.AppDrawables.xm_play_pause : AppResources.AppDrawables.xm_play_play);
        remoteViews.setOnClickPendingIntent(AppResources.IdRes.iv_backgroundMusic_notifyPlay, playPauseIntent());
        remoteViews.setOnClickPendingIntent(AppResources.IdRes.iv_backgroundMusic_notifyClose, deleteIntent());
        // While loading, the play button is hidden and the progress bar shown; otherwise the
        // reverse.
        remoteViews.setViewVisibility(AppResources.IdRes.iv_backgroundMusic_notifyPlay, isLoading ? View.GONE : View.VISIBLE);
        remoteViews.setViewVisibility(AppResources.IdRes.pb_backgroundMusic_notifyProgress, isLoading ? View.VISIBLE : View.GONE);


        // One RemoteViews object serves as both the collapsed and the expanded layout.
        builder.setContent(remoteViews).setCustomBigContentView(remoteViews);
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel(Context context) {
        // onStartCommand calls this on every start; registering a channel with an existing id
        // updates it rather than adding a second one.
        String id = "notifyAndChat";
        String description = "通知和聊天";
        NotificationChannel channel = new NotificationChannel(id, description, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("通知和聊天");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }


}
