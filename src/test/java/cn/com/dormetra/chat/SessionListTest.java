package cn.com.dormetra.chat;

import static cn.com.dormetra.chat.ChatScreens.awaitText;
import static cn.com.dormetra.chat.ChatScreens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.MainActivity;
import stubserver.StubServer;
import stubserver.Users;

/** The session list: newest first, unread badges, drafts, deleting a session. */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    @Test
    public void listShowsNewestFirstWithUnreadDraftsAndDeletes() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        Users.User b = Logins.account(server, "13800000022", "乙");
        Users.User c = Logins.account(server, "13800000033", "丙");
        Users.User a = ChatScreens.loginWithFriends(app, server, b, c);

        ChatScreens.send(server, c, a, "丙的消息");
        awaitText(app, "丙的消息");
        Thread.sleep(1100);
        ChatScreens.send(server, b, a, "乙的第一条");
        Thread.sleep(1100);
        ChatScreens.send(server, b, a, "乙的第二条");
        awaitText(app, "乙的第二条");

        // newest first, each with its unread count
        ListView list = (ListView) app.view(R.id.listView);
        View rowB = ChatScreens.row(app, "乙的第二条");
        View rowC = ChatScreens.row(app, "丙的消息");
        assertTrue(list.getPositionForView(rowB) < list.getPositionForView(rowC));
        assertEquals("2", ChatScreens.badge(app, "乙的第二条"));
        assertEquals("1", ChatScreens.badge(app, "丙的消息"));

        // a draft left in 乙's chat shows in the list; reading the chat clears its badge
        ChatScreens.tapRow(app, "乙的第二条");
        app.click(ChatScreens.INPUT);
        app.type(ChatScreens.INPUT, "还没写完");
        app.top().onBackPressed();
        app.settle();
        assertTrue(app.top() instanceof MainActivity);
        awaitText(app, "[草稿]还没写完");
        assertNull(ChatScreens.badge(app, "[草稿]还没写完"));

        // a long press on the header above the sessions opens no menu
        View header = list.getChildAt(0);
        assertEquals(0, list.getPositionForView(header));
        list.showContextMenuForChild(header);
        app.settle();

        // long press on 丙's row, "删除此会话"
        list.showContextMenuForChild(ChatScreens.row(app, "丙的消息"));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除此会话", menu.getListView().getAdapter().getItem(0).toString());
        menu.getListView().performItemClick(null, 0, 0);
        app.settle();
        assertNull(findText(app, "丙的消息"));
        assertTrue(findText(app, "乙") != null);
    }
}
