package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ContactsModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

    @Test
    public void friendsPickedFromTheMenuMakeAGroupWhoseChatOpens() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000300", "张三");
        Users.User li = Logins.account(server, "13800000301", "李四");
        Users.User wang = Logins.account(server, "13800000302", "王五");
        server.module(ContactsModule.class).befriend(me, li);
        server.module(ContactsModule.class).befriend(me, wang);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000300", "张三");
        app.launch();
        app.await(() -> Contact.findById(wang.id) != null && Contact.findById(wang.id).isVisibleContact(), 20000);

        Ui.menu(app, R.id.menu_groupcreate);
        assertTrue(app.top() instanceof GroupCreatingActivity);
        Ui.clickText(app, "李四");
        Ui.clickText(app, "王五");
        app.click(R.id.btn_confirm_select);
        app.await(() -> app.top() instanceof SessionActivity, 20000);

        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.groupsOf(li.id).get(0);
        assertEquals(new HashSet<>(Arrays.asList(me.id, li.id, wang.id)), new HashSet<>(groups.members(id)));
        Group group = Group.findGroupById(id);
        assertNotNull(group);
        assertEquals(3, group.getMemberCount());
        assertEquals(ChatSession.findByGroup(group, false).getId(), app.top().getIntent().getIntExtra("id", -1));
    }
}
