package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.activity.MxRemotePTZActivity;
import stubserver.BoxClient;
import stubserver.StubServer;

/**
 * Job 5: a box with a PTZ camera (serial number 50...) offers "调整摄像头" in its remote; the camera
 * screen turns the camera, sends its keys, stores a preset (type 0) and jumps to one (type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class PtzTest {

    @Test
    public void cameraTurnedPresetSetAndRecalled() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        BoxClient boxSide = DeviceUi.remoteOfUsedBox(app, server, "13800000069", "5000000107", "云台终端");
        assertTrue(app.top() instanceof MxRemoteActivity);
        app.await(() -> app.view(R.id.layout_set_ptz).getVisibility() == View.VISIBLE, 20000);
        app.click(R.id.set_ptz_activity);
        assertTrue(app.top() instanceof MxRemotePTZActivity);

        View pad = app.view(R.id.key_direction_group_ptz);
        DeviceUi.touch(pad, pad.getWidth() / 2f, 5);
        app.click(R.id.btnRemote);
        app.click(R.id.btnToSet);
        DeviceUi.popupClick(app, "3");
        assertEquals("设置预置位成功", ShadowToast.getTextOfLatestToast());
        DeviceUi.touch(pad, pad.getWidth() / 2f, pad.getHeight() / 2f);
        app.settleShort();
        DeviceUi.popupClick(app, "3");
        app.await(() -> boxSide.received("mx.box.phone_remote").size() == 4, 10000);
        List<String> sent = new ArrayList<>();
        for (JsonObject e : boxSide.received("mx.box.phone_remote")) {
            sent.add(e.get("keycode").getAsString() + (e.has("type") ? "/" + e.get("type").getAsString() : ""));
        }
        assertEquals("[135, 139, 10/0, 10/1]", sent.toString());
    }
}
