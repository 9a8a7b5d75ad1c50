package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ContactsModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

/** Job 1's real-name branch: a named team whose picked friends are invited, not added. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTeamTest {

    @Test
    public void aRealNameTeamNeedsANameAndInvitesThePickedFriends() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000430", "张三");
        Users.User li = Logins.account(server, "13800000431", "李四");
        server.module(ContactsModule.class).befriend(me, li);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000430", "张三");
        app.launch();
        app.await(() -> Contact.findById(li.id) != null && Contact.findById(li.id).isVisibleContact(), 20000);

        Ui.menu(app, R.id.menu_groupcreate);
        Ui.clickText(app, "李四");
        app.click(R.id.real_name_container);
        app.click(R.id.btn_confirm_select);
        Ui.dialogType("");
        Ui.dialogOk(app);
        assertTrue(Ui.dialog().isShowing());
        Ui.dialogType("市场团队");
        Ui.dialogOk(app);
        app.await(() -> app.top() instanceof SessionActivity, 20000);

        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.byName("市场团队");
        assertEquals(Collections.singletonList(me.id), groups.members(id));
        assertEquals(Arrays.asList(li.id), groups.appendings(id));
        Group team = Group.findGroupById(id);
        assertTrue(team.isRealName());
        assertTrue(team.hasFlag(Group.FLAG_SAVED));
        assertTrue(team.isPendingMember(Contact.findById(li.id)));
        assertTrue(ChatSession.findByGroup(team, false).getLastMessage().getDisplayText(false).contains("创建实名团队成功"));
    }
}
