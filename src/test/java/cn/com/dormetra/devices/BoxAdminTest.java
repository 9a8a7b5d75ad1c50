package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.BoxAdminActivity;
import cn.com.dormetra.ui.activity.BoxExpressActivity;
import cn.com.dormetra.ui.activity.MyDevicesActivity;
import stubserver.ContactsModule;
import stubserver.DevicesModule;
import stubserver.Json;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Job 6, a managed box's detail: its shipping details (BoxExpressActivity), and its admin screen,
 * which hands the admin rights to a friend and returns to the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxAdminTest {

    @Test
    public void shippingShownAndAdminTransferred() throws Exception {
        StubServer server = StubServer.start();
        DevicesModule devices = server.module(DevicesModule.class);
        Users.User me = Logins.account(server, "13800000080", "箱主");
        Users.User lisi = Logins.account(server, "13800000081", "李四");
        server.module(ContactsModule.class).befriend(me, lisi);
        Users.User box = devices.addDevice("1000000112", "前台终端", me);
        devices.setShipping(box, Json.obj("oid", "DD2026", "express_name", "顺丰", "express_id", "SF123",
                "receiver", "王五", "receiver_phone", "13900000000", "address", "北京市朝阳区"));
        AppDriver app = new AppDriver();
        DeviceUi.start(app, server, "13800000080", "箱主");
        app.click(R.id.rb_mine);
        app.click(R.id.devices);
        app.await(() -> app.texts().contains("前台终端"), 20000);
        app.clickText("前台终端");

        DeviceUi.menu(app, R.id.action_more);
        DeviceUi.popupMenu(app, R.id.single_menu_popup_unlock);
        assertTrue(app.top() instanceof BoxExpressActivity);
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.indexOf("订单号") + 1 == texts.indexOf("DD2026")
                && texts.indexOf("快递公司") + 1 == texts.indexOf("顺丰")
                && texts.indexOf("快递单号") + 1 == texts.indexOf("SF123")
                && texts.indexOf("收货人") + 1 == texts.indexOf("王五")
                && texts.indexOf("联系电话") + 1 == texts.indexOf("13900000000")
                && texts.indexOf("收货地址") + 1 == texts.indexOf("北京市朝阳区"));
        app.top().finish();
        app.settle();

        app.click(R.id.contact_detail_admin_row);
        assertTrue(app.top() instanceof BoxAdminActivity);
        app.click(R.id.transfer_button);
        app.clickText("李四");
        DeviceUi.dialogOk(app);
        app.await(() -> app.top() instanceof MyDevicesActivity, 20000);
        assertEquals(lisi.id, devices.owner(box));
    }
}
