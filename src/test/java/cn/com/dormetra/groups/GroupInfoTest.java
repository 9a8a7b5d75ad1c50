package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupContactsActivity;
import cn.com.dormetra.ui.activity.GroupInfoActivity;
import cn.com.dormetra.ui.activity.GroupShareIdActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest {

    @Test
    public void theOwnerRenamesSetsAnAliasSeesAndRemovesMembersShowsTheNumberThenDismisses() throws Exception {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000340", "张三");
        Users.User li = Logins.account(server, "13800000341", "李四");
        Users.User wang = Logins.account(server, "13800000342", "王五");
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(me.id, "同学群", false, me.id, li.id, wang.id);
        groups.save(me.id, id);
        String number = groups.enableShare(id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000340", "张三");
        app.launch();

        app.click(R.id.rb_join);
        app.click(R.id.ll_group);
        Ui.clickText(app, "同学群");
        assertTrue(app.top() instanceof SessionActivity);
        Ui.menu(app, R.id.action_group_detail);
        assertTrue(app.top() instanceof GroupInfoActivity);
        app.await(() -> Group.findGroupById(id).getMemberCount() == 3, 10000);

        app.click(R.id.row_rename);
        Ui.dialogType("新同学群");
        Ui.dialogOk(app);
        app.await(() -> "新同学群".equals(groups.nameOf(id)), 10000);
        app.await(() -> Ui.shows(app, "新同学群"), 5000);

        app.click(R.id.row_admin);
        Ui.dialogType("班长");
        Ui.dialogOk(app);
        app.await(() -> "班长".equals(groups.gnickOf(id, me.id)), 10000);
        app.await(() -> "班长".equals(Group.findGroupById(id).getMemberNickname(Contact.self)), 5000);

        app.click(R.id.checkbox_verify);
        app.await(() -> !groups.isSaved(me.id, id), 10000);
        assertFalse(Group.findGroupById(id).hasFlag(Group.FLAG_SAVED));

        app.click(R.id.row_members);
        assertTrue(app.top() instanceof GroupContactsActivity);
        assertTrue(app.texts().contains("李四"));
        assertTrue(app.texts().contains("王五"));
        app.top().finish();
        app.settleShort();

        // the owner's last cell switches the grid to edit mode, where a tap removes the member
        Ui.clickPosition(app, R.id.members_grid, 4);
        Ui.clickText(app, "王五");
        app.await(() -> !groups.members(id).contains(wang.id), 10000);
        app.await(() -> !Group.findGroupById(id).containsMember(Contact.findById(wang.id)), 5000);

        app.click(R.id.row_share);
        assertTrue(app.top() instanceof GroupShareIdActivity);
        assertTrue(app.texts().contains("群号：" + number));
        app.top().finish();
        app.settleShort();

        app.click(R.id.btn_action);
        Ui.dialogOk(app);
        app.await(() -> !groups.exists(id), 10000);
        app.await(() -> !(app.top() instanceof GroupInfoActivity), 10000);
        assertNull(Group.findGroupById(id));
    }
}
