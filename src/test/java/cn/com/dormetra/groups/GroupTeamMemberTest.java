package cn.com.dormetra.groups;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupInfoActivity;
import cn.com.dormetra.ui.activity.RealnameGroupContactsActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupTeamMemberTest {

    @Test
    public void aTeamMemberSetsADepartmentSeesItAmongTheTeamContactsThenQuits() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000410", "张三");
        Users.User li = Logins.account(server, "13800000411", "李四");
        Users.User wang = Logins.account(server, "13800000412", "王五");
        GroupsModule groups = server.module(GroupsModule.class);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000410", "张三");
        app.launch();
        String id = groups.create(li.id, "研发团队", true, li.id, me.id, wang.id);
        app.await(() -> Group.findGroupById(id) != null && Group.findGroupById(id).hasFlag(Group.FLAG_SAVED), 20000);
        // a real-name team the user is in is kept in the contacts on the server too
        app.await(() -> groups.isSaved(me.id, id), 10000);

        app.await(() -> Ui.shows(app, "研发团队"), 10000);
        Ui.clickText(app, "研发团队");
        app.await(() -> app.top() instanceof SessionActivity, 10000);
        Ui.menu(app, R.id.action_group_detail);
        assertTrue(app.top() instanceof GroupInfoActivity);
        app.click(R.id.row_owner_transfer);
        Ui.dialogType("研发部");
        Ui.dialogOk(app);
        app.await(() -> "研发部".equals(groups.remarkOf(id, me.id)), 10000);
        app.await(() -> Ui.shows(app, "研发部"), 5000);
        app.top().finish();
        app.settleShort();
        app.top().finish();
        app.settleShort();

        app.click(R.id.rb_contact);
        Ui.clickText(app, "研发团队");
        assertTrue(app.top() instanceof RealnameGroupContactsActivity);
        assertTrue(app.texts().contains("研发部"));
        assertTrue(app.texts().contains("王五"));
        app.top().finish();
        app.settleShort();

        app.click(R.id.rb_message);
        Ui.clickText(app, "研发团队");
        Ui.menu(app, R.id.action_group_detail);
        app.click(R.id.btn_action);
        Ui.dialogOk(app);
        app.await(() -> !groups.members(id).contains(me.id), 10000);
        assertFalse(groups.isSaved(me.id, id));
        app.await(() -> Group.findGroupById(id) == null, 10000);
        assertNull(Group.findGroupById(id));
    }
}
