package cn.com.dormetra.chat;

import static cn.com.dormetra.chat.ChatScreens.awaitText;
import static cn.com.dormetra.chat.ChatScreens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import stubserver.StubServer;
import stubserver.Users;

/** Paging back through the history, and resending a message that failed. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndResendTest {

    @Test
    public void olderMessagesLoadAtTheTopAndFailedMessageIsResent() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        Users.User b = Logins.account(server, "13800000022", "乙");
        Users.User a = ChatScreens.loginWithFriends(app, server, b);
        for (int i = 1; i <= 25; i++) {
            ChatScreens.send(server, b, a, "第" + i + "条");
        }
        awaitText(app, "第1条");
        app.await(() -> "25".equals(ChatScreens.badge(app, "第1条")), 15000);
        ChatScreens.tapRow(app, "第1条");

        // the chat opens on the newest 20; pulling down at the top brings the 5 older ones
        ListView messages = (ListView) app.view(ChatScreens.MESSAGES);
        assertEquals(20, messages.getCount());
        awaitText(app, "第25条");
        while (messages.getFirstVisiblePosition() > 0 || messages.getChildAt(0).getTop() < 0) {
            drag(messages, 600);
            app.settleShort();
        }
        drag(messages, 600);
        app.settleShort();
        assertEquals(25, messages.getCount());
        assertEquals("第1条", ((android.widget.TextView) messages.getAdapter().getView(0, null, messages)
                .findViewById(0x7f0d030a)).getText().toString());

        // the relay refuses the send: the row offers a retry, which sends it
        server.im().failNextSends(1);
        app.click(ChatScreens.INPUT);
        app.type(ChatScreens.INPUT, "收到了");
        app.click(ChatScreens.SEND);
        app.await(() -> findText(app, "收到了") != null
                && ChatScreens.row(app, "收到了").findViewById(ChatScreens.ROW_RETRY).getVisibility() == View.VISIBLE, 15000);
        assertEquals(0, ChatScreens.sent(server, a, b).size());
        ChatScreens.row(app, "收到了").findViewById(ChatScreens.ROW_RETRY).performClick();
        app.await(() -> ChatScreens.sent(server, a, b).size() == 1, 15000);
        assertEquals("收到了", ChatScreens.sent(server, a, b).get(0).get("content").getAsString());
        View row = ChatScreens.row(app, "收到了");
        app.await(() -> row.findViewById(ChatScreens.ROW_PROGRESS).getVisibility() == View.GONE
                && row.findViewById(ChatScreens.ROW_RETRY).getVisibility() == View.GONE, 10000);
    }

    /** A finger pulling the list down by dy pixels. */
    private static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2;
        int y = v.getHeight() / 4;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
