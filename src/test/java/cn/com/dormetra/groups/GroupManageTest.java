package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupManageActivity;
import cn.com.dormetra.ui.activity.PickContactActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {

    @Test
    public void theOwnerOpensTheNumberSetsAuthorityAndMainSeatsThenHandsTheGroupOver() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000350", "张三");
        Users.User li = Logins.account(server, "13800000351", "李四");
        Users.User wang = Logins.account(server, "13800000352", "王五");
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(me.id, "教研组", false, me.id, li.id, wang.id);
        groups.save(me.id, id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000350", "张三");
        app.launch();
        app.click(R.id.rb_join);
        app.click(R.id.ll_group);
        Ui.clickText(app, "教研组");
        Ui.menu(app, R.id.action_group_detail);
        app.await(() -> Group.findGroupById(id).getMemberCount() == 3, 10000);
        app.click(R.id.row_manage);
        assertTrue(app.top() instanceof GroupManageActivity);
        Group group = Group.findGroupById(id);

        app.click(R.id.switch_openShareid);
        app.await(() -> groups.shareIdOf(id) != null && groups.shareIdOf(id).equals(group.getShareId()), 10000);

        boolean open = group.isOpenConfAuthority();
        app.click(R.id.switch_openConfAuthority);
        app.await(() -> (open ? "UC" : "NC").equals(groups.confAuth(id)) && group.isOpenConfAuthority() != open, 10000);

        app.click(R.id.layout_setMainClass);
        assertTrue(app.top() instanceof PickContactActivity);
        Ui.clickText(app, "李四");
        app.await(() -> String.valueOf(li.id).equals(groups.mainClassroomOf(id)), 10000);
        app.await(() -> Ui.shows(app, "李四"), 5000);
        app.click(R.id.layout_setMainLecture);
        Ui.clickText(app, "王五");
        app.await(() -> String.valueOf(wang.id).equals(groups.mainLecturerOf(id)), 10000);
        app.await(() -> String.valueOf(wang.id).equals(group.getMainLecturID()), 5000);
        assertEquals(String.valueOf(li.id), group.getMainClassID());

        app.click(R.id.layout_transfer_owner);
        Ui.clickText(app, "王五");
        Ui.dialogOk(app);
        app.await(() -> groups.ownerOf(id) == wang.id, 10000);
        app.await(() -> !(app.top() instanceof GroupManageActivity), 10000);
        assertEquals(Contact.findById(wang.id), group.getOwner());
        assertFalse(group.isOwnerSelf());
    }
}
