package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.DeviceControlActivity;
import stubserver.DevicesModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 2: the control switch of each managed device goes to the server; a device in the reply's
 * success list is under control, one in the failure list (here: its admin rights went to someone
 * else meanwhile) is named in a toast and its switch turns back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    @Test
    public void switchesFollowTheServersSuccessAndFailureLists() throws Exception {
        StubServer server = StubServer.start();
        DevicesModule devices = server.module(DevicesModule.class);
        Users.User me = Logins.account(server, "13800000063", "管控人");
        Users.User other = Logins.account(server, "13800000064", "新主人");
        Users.User hall = devices.addDevice("1000000103", "大厅终端", me);
        Users.User lab = devices.addDevice("1000000104", "实验室终端", me);
        AppDriver app = new AppDriver();
        DeviceUi.start(app, server, "13800000063", "管控人");
        app.click(R.id.rb_mine);
        app.click(R.id.devices);
        app.await(() -> app.texts().contains("实验室终端"), 20000);

        DeviceUi.menu(app, R.id.manage);
        DeviceUi.popupMenu(app, R.id.menu_control);
        assertTrue(app.top() instanceof DeviceControlActivity);
        devices.setOwner(lab, other);

        switchOf(app, "大厅终端").performClick();
        app.await(() -> devices.isUnderControl(hall), 20000);
        switchOf(app, "实验室终端").performClick();
        app.await(() -> "实验室终端操作失败:无权限".equals(ShadowToast.getTextOfLatestToast()), 20000);
        app.settle();
        assertFalse(devices.isUnderControl(lab));
        assertFalse(switchOf(app, "实验室终端").isChecked());
        assertTrue(switchOf(app, "大厅终端").isChecked());
        assertEquals(other.id, devices.owner(lab));
    }

    private static CheckBox switchOf(AppDriver app, String name) {
        RecyclerView list = app.view(R.id.device_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.device_item_name)).getText().toString())) {
                return row.findViewById(R.id.device_item_check);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
