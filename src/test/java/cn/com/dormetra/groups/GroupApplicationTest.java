package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupInviteApplicationActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupApplicationTest {

    @Test
    public void theOwnerApprovesAMembersApplicationAndTheInviteeAccepts() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000370", "张三");
        Users.User li = Logins.account(server, "13800000371", "李四");
        Users.User wang = Logins.account(server, "13800000372", "王五");
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(me.id, "项目组", true, me.id, li.id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000370", "张三");
        app.launch();
        app.await(() -> Group.findGroupById(id) != null && Group.findGroupById(id).getMemberCount() == 2, 10000);

        // 李四, a member, asks to bring 王五 in
        groups.add(id, li.id, wang.id);
        app.await(() -> Ui.shows(app, "李四"), 20000);
        Ui.clickText(app, "李四");
        app.await(() -> app.top() instanceof SessionActivity, 10000);
        Ui.clickText(app, "申请邀请新成员加入实名团队");
        assertTrue(app.top() instanceof GroupInviteApplicationActivity);
        assertTrue(app.texts().contains("请您审批如下入群申请"));
        Ui.clickText(app, "邀请");
        app.await(() -> groups.appendings(id).contains(wang.id), 10000);
        Group team = Group.findGroupById(id);
        app.await(() -> team.isPendingMember(Contact.findById(wang.id)), 5000);

        groups.accept(id, wang.id);
        app.await(() -> team.containsMember(Contact.findById(wang.id)), 10000);

        // an application that is no longer stored closes the screen with a notice
        app.top().startActivity(new Intent(app.top(), GroupInviteApplicationActivity.class).putExtra("application", 987654));
        app.settleShort();
        assertEquals("入群申请已失效", ShadowToast.getTextOfLatestToast());
    }
}
