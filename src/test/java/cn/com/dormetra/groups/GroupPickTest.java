package cn.com.dormetra.groups;

import static org.junit.Assert.assertTrue;

import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.PickGroupActivity;
import stubserver.DevicesModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

/** Job 6's group picker: a device the user manages is put into one of the user's groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupPickTest {

    @Test
    public void aManagedDeviceIsAddedToAGroupPickedFromTheList() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000440", "张三");
        Users.User li = Logins.account(server, "13800000441", "李四");
        Users.User room = server.module(DevicesModule.class).addDevice("1000000441", "会议室甲", me);
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(me.id, "项目组", false, me.id, li.id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000440", "张三");
        app.launch();
        app.await(() -> Group.findGroupById(id) != null, 20000);

        app.click(R.id.rb_mine);
        app.click(R.id.devices);
        app.await(() -> Ui.shows(app, "会议室甲"), 20000);
        Ui.clickText(app, "会议室甲");
        assertTrue(app.top() instanceof ContactDetailActivity);
        Ui.menu(app, R.id.action_more);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.single_menu_popup_add_group));
        app.settleShort();
        assertTrue(app.top() instanceof PickGroupActivity);
        Ui.clickText(app, "项目组");
        app.await(() -> groups.members(id).contains(room.id), 10000);
        app.await(() -> Group.findGroupById(id).containsMember(Contact.findById(room.id)), 5000);
        assertTrue(app.top() instanceof ContactDetailActivity);
    }
}
