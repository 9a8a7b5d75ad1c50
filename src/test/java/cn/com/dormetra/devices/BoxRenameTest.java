package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.BoxReNameActivity;
import stubserver.BoxClient;
import stubserver.DevicesModule;
import stubserver.Json;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 6, renaming a box by its rename code: scanned from the Discover tab, the new name goes to the
 * box (mx.box.modify_name) and the box's answer (mx.box.modify_status) is shown; a code already
 * used is refused by the box.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxRenameTest {

    @Test
    public void boxRenamedByItsCodeAndAUsedCodeRefused() throws Exception {
        StubServer server = StubServer.start();
        DevicesModule devices = server.module(DevicesModule.class);
        Users.User me = Logins.account(server, "13800000078", "改名人");
        Users.User owner = Logins.account(server, "13800000079", "主人");
        Users.User box = devices.addDevice("1000000111", "旧名称", owner);
        BoxClient boxSide = devices.online(box);
        AppDriver app = new AppDriver();
        DeviceUi.start(app, server, "13800000078", "改名人");

        app.click(R.id.rb_join);
        app.click(R.id.ll_scan_group);
        DeviceUi.scan(app, boxSide.renameCode());
        assertTrue(app.top() instanceof BoxReNameActivity);
        EditText name = app.view(R.id.box_newname_edit);
        assertEquals("旧名称", name.getText().toString());
        name.setText("新名称");
        app.click(R.id.box_reformation_confirm_sure);
        app.await(() -> "为盒子改名成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("新名称", Json.str(server.users().profile(box), "nickName"));

        name.setText("再改名");
        app.click(R.id.box_reformation_confirm_sure);
        app.await(() -> "二维码已失效，请重新扫描".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertEquals("新名称", Json.str(server.users().profile(box), "nickName"));
        assertEquals(2, boxSide.received("mx.box.modify_name").size());
    }
}
