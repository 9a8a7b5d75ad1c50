package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupInvitationActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupInvitationTest {

    @Test
    public void anInvitationToARealNameTeamIsAcceptedFromItsChatRow() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000330", "张三");
        Users.User li = Logins.account(server, "13800000331", "李四");
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(li.id, "项目组", true, li.id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000330", "张三");
        app.launch();

        groups.add(id, li.id, me.id);
        app.await(() -> Ui.shows(app, "李四"), 20000);
        Ui.clickText(app, "李四");
        app.await(() -> app.top() instanceof SessionActivity, 10000);
        Ui.clickText(app, "邀请您加入实名团队");
        assertTrue(app.top() instanceof GroupInvitationActivity);
        Ui.clickText(app, "接受邀请并加入实名团队");
        app.await(() -> app.top() instanceof SessionActivity && Group.findGroupById(id) != null
                && app.top().getIntent().getIntExtra("id", -1) == ChatSession.findByGroup(Group.findGroupById(id), false).getId(), 20000);

        assertTrue(groups.members(id).contains(me.id));
        Group team = Group.findGroupById(id);
        assertTrue(team.isRealName());
        assertTrue(team.hasFlag(Group.FLAG_SAVED));
        assertEquals("项目组", team.getName());
    }
}
