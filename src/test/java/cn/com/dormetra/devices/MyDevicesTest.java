package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.DevicesSelectActivity;
import cn.com.dormetra.ui.activity.MyDevicesActivity;
import cn.com.dormetra.ui.activity.PickContactActivity;
import cn.com.dormetra.ui.activity.PickGroupSelectActivity;
import stubserver.ContactsModule;
import stubserver.DevicesModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 1: the Mine tab's device list shows the devices the user manages and uses (from the
 * server); a managed one is added to a group, and admin rights are handed to a friend in two
 * steps (device picker, then the new admin).
 */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest {

    @Test
    public void managedAndUsedDevicesListedAddedToGroupAndTransferred() throws Exception {
        StubServer server = StubServer.start();
        DevicesModule devices = server.module(DevicesModule.class);
        Users.User me = Logins.account(server, "13800000061", "设备主");
        Users.User lisi = Logins.account(server, "13800000062", "李四");
        server.module(ContactsModule.class).befriend(me, lisi);
        Users.User room1 = devices.addDevice("1000000101", "会议室一", me);
        Users.User room2 = devices.addDevice("1000000102", "会议室二", lisi);
        devices.addUser(room2, me);
        String groupId = server.module(GroupsModule.class).create(me.id, "项目组", false, lisi.id);
        AppDriver app = new AppDriver();
        DeviceUi.start(app, server, "13800000061", "设备主");

        app.click(R.id.rb_mine);
        app.click(R.id.devices);
        app.await(() -> app.texts().contains("会议室二"), 20000);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.indexOf("我管理的会议终端") < texts.indexOf("会议室一")
                && texts.indexOf("会议室一") < texts.indexOf("我使用的会议终端")
                && texts.indexOf("我使用的会议终端") < texts.indexOf("会议室二"));
        assertTrue(texts.contains("序  列  号：1000000101"));

        // add to group: pick the group, then the device
        DeviceUi.menu(app, R.id.manage);
        DeviceUi.popupMenu(app, R.id.menu_add_group);
        assertTrue(app.top() instanceof PickGroupSelectActivity);
        app.clickText("项目组");
        assertTrue(app.top() instanceof DevicesSelectActivity);
        app.clickText("会议室一");
        confirmDevices(app);
        app.await(() -> server.module(GroupsModule.class).members(groupId).contains(room1.id), 20000);
        app.top().finish();
        app.settle();

        // transfer: the device, then the new admin, then confirm
        assertTrue(app.top() instanceof MyDevicesActivity);
        DeviceUi.menu(app, R.id.manage);
        DeviceUi.popupMenu(app, R.id.menu_transfer_admin);
        app.clickText("会议室一");
        confirmDevices(app);
        assertTrue(app.top() instanceof PickContactActivity);
        app.clickText("李四");
        DeviceUi.dialogOk(app);
        app.await(() -> devices.owner(room1) == lisi.id, 20000);
        app.await(() -> !app.texts().contains("会议室一"), 20000);
        assertFalse(app.texts().contains("我管理的会议终端"));
        assertEquals(lisi.id, devices.owner(room1));
    }

    /** The device picker's confirm (its action view in the action bar). */
    private static void confirmDevices(AppDriver app) {
        Menu menu = Shadows.shadowOf(app.top()).getOptionsMenu();
        menu.findItem(R.id.menu_devices_confirm).getActionView().findViewById(R.id.select_confirm_view).performClick();
        app.settle();
    }
}
