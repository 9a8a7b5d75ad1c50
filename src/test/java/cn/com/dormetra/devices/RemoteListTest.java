package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dtr.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.activity.RemoteListActivity;
import stubserver.BoxClient;
import stubserver.DevicesModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 3: the phone remote's list (Discover tab) scans the code a box shows; the server decodes it,
 * the box opens in the remote control with a day's temporary right, and the list then offers it
 * as recently used and as temporarily controllable.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteListTest {

    @Test
    public void scannedBoxIsControlledAndListedForADay() throws Exception {
        StubServer server = StubServer.start();
        DevicesModule devices = server.module(DevicesModule.class);
        Users.User me = Logins.account(server, "13800000065", "访客");
        Users.User owner = Logins.account(server, "13800000066", "主人");
        Users.User box = devices.addDevice("1000000105", "大厅终端", owner);
        BoxClient boxSide = devices.online(box);
        AppDriver app = new AppDriver();
        DeviceUi.start(app, server, "13800000065", "访客");

        app.click(R.id.rb_join);
        app.click(R.id.ll_remote_control);
        assertTrue(app.top() instanceof RemoteListActivity);
        DeviceUi.menu(app, R.id.action_remote_scan_box);
        assertTrue(app.top() instanceof CaptureActivity);
        DeviceUi.scan(app, boxSide.renameCode());

        assertTrue(app.top() instanceof MxRemoteActivity);
        assertEquals(box.id, app.top().getIntent().getLongExtra("contact_id", -1));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("的临时遥控权限，有效期为24小时"));
        app.await(() -> "大厅终端".equals(app.top().getActionBar().getTitle().toString()), 20000);
        app.click(R.id.key_ok);
        app.await(() -> boxSide.received("mx.box.phone_remote").size() == 1, 10000);
        assertEquals("4", boxSide.received("mx.box.phone_remote").get(0).get("keycode").getAsString());

        app.top().finish();
        app.settle();
        assertTrue(app.top() instanceof RemoteListActivity);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.indexOf("最近使用的会议终端") < texts.indexOf("大厅终端")
                && texts.contains("可临时遥控的会议终端       24小时")
                && texts.lastIndexOf("大厅终端") > texts.indexOf("可临时遥控的会议终端       24小时"));
        app.clickText("大厅终端");
        assertTrue(app.top() instanceof MxRemoteActivity);
        assertEquals(box.id, app.top().getIntent().getLongExtra("contact_id", -1));
    }
}
