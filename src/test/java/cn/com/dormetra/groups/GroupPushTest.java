package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupPushTest {

    @Test
    public void changesOthersMakeReachTheLocalGroupAndItsChat() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000390", "张三");
        Users.User li = Logins.account(server, "13800000391", "李四");
        Users.User wang = Logins.account(server, "13800000392", "王五");
        Users.User zhao = Logins.account(server, "13800000393", "赵六");
        GroupsModule groups = server.module(GroupsModule.class);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000390", "张三");
        app.launch();

        String id = groups.create(li.id, "篮球群", false, li.id, me.id, wang.id);
        app.await(() -> Group.findGroupById(id) != null && Group.findGroupById(id).getMemberCount() == 3, 20000);
        Group group = Group.findGroupById(id);

        groups.rename(id, li.id, "足球群");
        app.await(() -> "足球群".equals(group.getName()), 10000);
        groups.remove(id, wang.id);
        app.await(() -> !group.containsMember(Contact.findById(wang.id)), 10000);
        groups.add(id, li.id, zhao.id);
        app.await(() -> Contact.findById(zhao.id) != null && group.containsMember(Contact.findById(zhao.id)), 10000);
        groups.setConfAuth(id, "NC");
        app.await(() -> group.isOpenConfAuthority(), 10000);
        app.await(() -> Ui.shows(app, "足球群"), 10000);
        Ui.clickText(app, "足球群");
        app.await(() -> app.top() instanceof SessionActivity, 10000);
        ChatSession session = ChatSession.findByGroup(group, false);
        assertEquals(session.getId(), app.top().getIntent().getIntExtra("id", -1));
        app.settle();
        String texts = app.texts().toString();
        for (String notice : new String[] {"您已加入会议群", "群名已修改为足球群", "王五已退出会议群", "赵六已加入会议群"}) {
            assertTrue(notice + " in " + texts, texts.contains(notice));
        }

        groups.dismiss(id);
        app.await(() -> group.isDismissed(), 10000);
        assertFalse(group.hasFlag(Group.FLAG_SAVED));
        assertTrue(ShadowToast.showedToast("群组“足球群”已解散"));
        assertTrue(session.getLastMessage().getDisplayText(false).contains("群主已解散此群"));
    }
}
