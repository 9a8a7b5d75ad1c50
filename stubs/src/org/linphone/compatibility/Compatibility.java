package org.linphone.compatibility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/*
 * Stand-in for the SIP/media SDK's org.linphone.compatibility.Compatibility: builds the chat
 * message notification for the running Android version.
 */
public class Compatibility {
    private static final String CHANNEL_ID = "messages";

    /** With sound, vibration and lights by default; the caller clears what it does not want. */
    public static Notification createMessageNotification(Context context, int unread, String title, String text,
                                                         Bitmap contactIcon, PendingIntent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(unread)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis());
        if (contactIcon != null) {
            builder.setLargeIcon(contactIcon);
        }
        return builder.build();
    }
}
