package cn.com.dormetra.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.CheckOrderActivity;
import cn.com.dormetra.ui.activity.MyDevicesActivity;
import stubserver.DevicesModule;
import stubserver.LegalModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Order check from My devices: the order's details and terminals show, and claiming them makes the
 * user their owner.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckOrderTest {

    @Test
    public void claimsTheTerminalsOfAnOrder() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Users.User me = Logins.stored(app, server, "13800000861", "张三");
        Users.User terminal = server.module(DevicesModule.class).addDevice("SN860001", "会议室终端", null);
        LegalModule legal = server.module(LegalModule.class);
        legal.addOrder("OD2024001", "张三", "13800000861", "3999", 1700000000L, "城关镇一号", "李四", "13900000000");
        legal.addOrderDevice("OD2024001", "SN860001", "M3s", terminal.id, "会议终端", "2023-11-15");
        app.launch();

        app.click(R.id.rb_mine);
        app.click(R.id.devices);
        app.click(R.id.check_order_entry);
        assertTrue(app.top() instanceof CheckOrderActivity);
        app.type(R.id.order_code, "OD2024001");
        app.click(R.id.submit_btn);
        app.await(() -> app.top().findViewById(R.id.btn_order_detail) != null, 20000);
        assertTrue(app.texts().contains("3999"));
        app.click(R.id.btn_order_detail);
        app.await(() -> app.top().findViewById(R.id.button_confirm) != null
                && app.top().findViewById(R.id.button_confirm).isEnabled()
                && app.texts().contains("SN: SN860001"), 20000);
        // leave and check the order again: the terminal, now known here, is still unbound
        app.top().onBackPressed();
        app.settleShort();
        app.click(R.id.check_order_entry);
        app.type(R.id.order_code, "OD2024001");
        app.click(R.id.submit_btn);
        app.await(() -> app.top().findViewById(R.id.btn_order_detail) != null, 20000);
        app.click(R.id.btn_order_detail);
        app.await(() -> app.top().findViewById(R.id.button_confirm) != null
                && app.top().findViewById(R.id.button_confirm).isEnabled(), 20000);

        app.click(R.id.button_confirm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> app.top() instanceof MyDevicesActivity, 20000);
        assertEquals(me.id, server.module(DevicesModule.class).owner(terminal));
    }
}
