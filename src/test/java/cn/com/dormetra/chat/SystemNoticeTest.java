package cn.com.dormetra.chat;

import static cn.com.dormetra.chat.ChatScreens.awaitText;
import static cn.com.dormetra.chat.ChatScreens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

/** Group events pushed by the server become notice rows in the group's chat. */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest {

    @Test
    public void pushedGroupEventsShowAsNoticesInTheGroupChat() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        Users.User b = Logins.account(server, "13800000022", "乙");
        Users.User a = ChatScreens.loginWithFriends(app, server, b);
        // HTTPS is on (the default): the push socket, which carries the token, is wss
        app.await(() -> server.push().isOnlineOverTls(a.id), 20000);

        // 乙 makes a group with 甲: the push (group_invite) leaves a notice in a new group chat
        String group = server.module(GroupsModule.class).create(b.id, "周末爬山", false, a.id, b.id);
        awaitText(app, "您已加入会议群");
        ChatScreens.tapRow(app, "您已加入会议群");
        assertTrue(app.top() instanceof SessionActivity);
        awaitText(app, "您已加入会议群");
        server.im().sendAs(b.imUserId, null, server.im().tribeOf(group), 0, "大家好", null);
        awaitText(app, "大家好");

        // 乙 dismisses it (group_dismiss): the notice shows in the open chat, which sends no more
        server.module(GroupsModule.class).dismiss(group);
        awaitText(app, "群主已解散此群");
        app.type(ChatScreens.INPUT, "还去吗");
        app.click(ChatScreens.SEND);
        assertEquals("此群已被删除或您已离开此群", ShadowToast.getTextOfLatestToast());
        assertNull(findText(app.view(ChatScreens.MESSAGES), "还去吗"));
        assertEquals(0, ChatScreens.sent(server, a, null).size());
    }
}
