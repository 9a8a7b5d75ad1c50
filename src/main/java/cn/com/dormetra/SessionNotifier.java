/*
 * Posts and cancels one status-bar notification per chat session. show() drops the message when
 * that session's screen is already showing or the group has flag 8. Otherwise it builds a tap
 * intent that opens SessionActivity with the session id, a title from the session name, content
 * prefixed with the sender's group name and the unread count, and a scaled sender avatar, then
 * strips sound or vibration as asked. Every notification is posted with this class's name as tag
 * and an id derived from the session id, and cancel2 reuses that pair to remove only that
 * session's entry.
 */
package cn.com.dormetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.activity.SessionActivity;

import java.util.Locale;

import org.linphone.compatibility.Compatibility;

import unnamed.Logger;

public class SessionNotifier {

    public static void show(ChatSession session, Contact sender,
                            String text, boolean notifySound, boolean vibrator) {
        Logger.errorFormat("[%s-%s] %s, sound=%b, vibration=%b",
                session, sender, text, notifySound, vibrator);
        // Returns before anything is built, so a session already on screen never gets a
        // notification.
        if (SessionActivity.isShowingSession(session)) return;
        // group flag 8 suppresses the notification
        if (session.isGroup() && session.getGroup().hasFlag(8)) {
            return;
        }

        Intent intent = new Intent(PhoneCallApplication.getInstance(), SessionActivity.class);
        intent.putExtra("id", session.getId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The session id is the request code, so each session's notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of that session's one.
        PendingIntent pendingIntent = PendingIntent.getActivity(PhoneCallApplication.getInstance(), session.getId(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = session.getDisplayName();
        String content;
        if (session.isGroup()) {
            // Group messages read as sender, full-width colon, then text, e.g. sender Ann and text
            // "hi" give "Ann：hi".
            content = session.getGroup().buildMemberDisplayName(sender, true) + "：" + text;
        } else {
            content = text;
        }

        // With more than one unread message the count is prefixed, e.g. 3 unread and content "hi"
        // give "[3条]hi"; a single message shows no count.
        if (session.getUnread() > 1) {
            content = String.format(Locale.getDefault(), "[%1$d条]%2$s", session.getUnread(), content);
        }

        Notification notification = Compatibility.createMessageNotification(
                PhoneCallApplication.getInstance(),
                session.getUnread(),
                title,
                content,
                getAvatarBitmap(sender),
                pendingIntent);

        // Both the defaults bit and the explicit field are cleared, since either one alone would
        // still give the notification a sound.
        if (!notifySound) {
            notification.defaults &= ~Notification.DEFAULT_SOUND;
            notification.sound = null;
        }

        if (!vibrator) {
            notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            notification.vibrate = null;
        }

        NotificationManager manager = (NotificationManager) PhoneCallApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same tag and id as cancel2, so a new message in a session replaces that
        // session's earlier notification instead of adding another.
        manager.notify(SessionNotifier.class.getName(), notificationId(session), notification);
    }

    /**
     * 获取sender的头像
     */
    private static Bitmap getAvatarBitmap(Contact sender) {
        if (sender == null) return null;
        Resources res = PhoneCallApplication.getInstance().getResources();
        // The avatar is scaled to 88% of the platform's large-icon size in each dimension, and the
        // cast truncates the fraction.
        int width = (int) (0.88 * res.getDimension(android.R.dimen.notification_large_icon_width));
        int height = (int) (0.88 * res.getDimension(android.R.dimen.notification_large_icon_height));
        Bitmap avatar = sender.loadPhoto(true);
        // loadPhoto(true) is tried first and loadPhoto(false) is the fallback; if neither gives a
        // photo the notification has no large icon.
        if (avatar == null) avatar = sender.loadPhoto(false);
        if (avatar == null) return null;
        // The filter argument false gives nearest-neighbour scaling.
        return Bitmap.createScaledBitmap(avatar, width, height, false);
    }

    public static void cancel2(ChatSession session) {
        NotificationManager manager = (NotificationManager) PhoneCallApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(SessionNotifier.class.getName(), notificationId(session));
    }

    public static void cancelAll2() {
        NotificationManager manager = (NotificationManager) PhoneCallApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only session
        // notifications.
        manager.cancelAll();
    }

    private static int notificationId(ChatSession session) {
        // The hash of the fixed text "session" plus the session id, so two sessions with different
        // ids get different ids under this tag.
        return "session".hashCode() + session.getId();
    }
}
