package cn.com.dormetra.groups;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupAddingMemberActivity;
import cn.com.dormetra.ui.activity.GroupPendingMembersActivity;
import stubserver.ContactsModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupPendingMembersTest {

    @Test
    public void aFriendAddedToTheTeamWaitsInThePendingListUntilAccepting() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000380", "张三");
        Users.User li = Logins.account(server, "13800000381", "李四");
        Users.User wang = Logins.account(server, "13800000382", "王五");
        server.module(ContactsModule.class).befriend(me, wang);
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(me.id, "项目组", true, me.id, li.id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000380", "张三");
        app.launch();
        app.click(R.id.rb_join);
        app.click(R.id.ll_group);
        Ui.clickText(app, "项目组");
        Ui.menu(app, R.id.action_group_detail);
        Group team = Group.findGroupById(id);
        app.await(() -> team.getMemberCount() == 2, 10000);

        // the cell after the members adds some
        Ui.clickPosition(app, R.id.members_grid, 2);
        assertTrue(app.top() instanceof GroupAddingMemberActivity);
        Ui.clickText(app, "王五");
        app.click(R.id.btn_invite_members);
        Ui.dialogOk(app);
        app.await(() -> groups.appendings(id).contains(wang.id), 10000);
        app.await(() -> team.isPendingMember(Contact.findById(wang.id)), 5000);

        app.click(R.id.row_manage);
        assertTrue(app.texts().contains("待批准/待确认成员（1）"));
        app.click(R.id.layout_pendingMembers);
        assertTrue(app.top() instanceof GroupPendingMembersActivity);
        assertTrue(app.texts().contains("待对方确认（1人）"));
        assertTrue(app.texts().contains("王五"));

        groups.accept(id, wang.id);
        app.await(() -> team.containsMember(Contact.findById(wang.id)), 10000);
        app.await(() -> app.texts().contains("已加入"), 5000);
    }
}
