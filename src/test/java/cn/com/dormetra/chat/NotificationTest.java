package cn.com.dormetra.chat;

import static cn.com.dormetra.chat.ChatScreens.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.StubServer;
import stubserver.Users;

/**
 * A message for a chat not on screen is notified; opening the notification opens that
 * chat and clears it; leaving the chat marks it read (badges gone).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void notificationOpensItsChatAndReadingClearsUnread() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        Users.User b = Logins.account(server, "13800000022", "乙");
        Users.User c = Logins.account(server, "13800000033", "丙");
        Users.User a = ChatScreens.loginWithFriends(app, server, b, c);
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        ChatScreens.send(server, c, a, "丙找你");
        ChatScreens.send(server, b, a, "乙找你");
        awaitText(app, "乙找你");
        awaitText(app, "丙找你");
        assertEquals(2, notifications.getAllNotifications().size());
        assertTrue(badgeShown(app));

        // 丙's notification (the older one) opens 丙's chat, and goes away
        Notification fromC = notification(notifications, "丙");
        assertEquals("丙找你", fromC.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        fromC.contentIntent.send();
        app.settle();
        assertTrue(app.top() instanceof SessionActivity);
        assertEquals("丙", app.top().getActionBar().getTitle().toString());
        awaitText(app, "丙找你");
        assertNull(notification(notifications, "丙"));

        // a message into the open chat is not notified
        ChatScreens.send(server, c, a, "看到了吗");
        awaitText(app, "看到了吗");
        assertNull(notification(notifications, "丙"));

        // back in the list, 丙's chat is read; 乙's still counts
        app.top().onBackPressed();
        app.settle();
        assertTrue(app.top() instanceof MainActivity);
        assertNull(ChatScreens.badge(app, "看到了吗"));
        assertEquals("1", ChatScreens.badge(app, "乙找你"));
        assertTrue(badgeShown(app));
        ChatScreens.tapRow(app, "乙找你");
        app.top().onBackPressed();
        app.settle();
        assertNull(ChatScreens.badge(app, "乙找你"));
        assertTrue(!badgeShown(app));
    }

    private static Notification notification(ShadowNotificationManager manager, String title) {
        for (Notification n : manager.getAllNotifications()) {
            if (title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                return n;
            }
        }
        return null;
    }

    /** The dot on the main screen's 消息 tab. */
    private static boolean badgeShown(AppDriver app) {
        float radius = ReflectionHelpers.getField(app.view(R.id.rb_message), "radius");
        return radius > 0;
    }
}
