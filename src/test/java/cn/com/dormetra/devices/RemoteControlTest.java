package cn.com.dormetra.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.activity.MxRemoteSettingActivity;
import stubserver.BoxClient;
import stubserver.StubServer;

/**
 * Job 4: the remote control of a box the user uses: keys, the D-pad, the digit keypad, free text
 * and the presets reach the box as mx.box.phone_remote; the settings switch on the click sound
 * and the vibration of every press.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    @Test
    public void keysPadTextAndPresetsReachTheBoxWithSoundAndVibration() throws Exception {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        BoxClient boxSide = DeviceUi.remoteOfUsedBox(app, server, "13800000067", "1000000106", "会客室终端");
        assertTrue(app.top() instanceof MxRemoteActivity);

        app.click(R.id.key_menu);
        app.click(R.id.key_down);
        View pad = app.view(R.id.keydirection_layout);
        DeviceUi.touch(pad, pad.getWidth() - 5, pad.getHeight() / 2f);
        DeviceUi.touch(pad, pad.getWidth() / 2f, pad.getHeight() / 2f);
        app.click(R.id.key_dialpad);
        DeviceUi.popupClick(app, "5");
        assertFalse(DeviceUi.popupOpen());
        app.click(R.id.key_dialpad);
        ((EditText) DeviceUi.popup().getContentView().findViewById(R.id.mx_remote_input_text)).setText("你好");
        DeviceUi.popupClick(app, "发送");
        DeviceUi.popupClick(app, "删除");
        app.click(R.id.ptz_mode);
        DeviceUi.popupClick(app, "预置位1");
        DeviceUi.popup().dismiss();
        app.await(() -> boxSide.received("mx.box.phone_remote").size() == 8, 10000);
        List<String> sent = new ArrayList<>();
        for (JsonObject e : boxSide.received("mx.box.phone_remote")) {
            sent.add(e.has("text") ? "text:" + e.get("text").getAsString()
                    : e.get("keycode").getAsString() + (e.has("type") ? "/" + e.get("type").getAsString() : ""));
        }
        assertEquals("[26, 24, 22, 23, 12/1, text:你好, 67/1, 29/1]", sent.toString());

        // sound and vibration are off until the settings switch them on
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        SoundPool sounds = soundPool(app);
        assertFalse(Shadows.shadowOf(sounds).wasResourcePlayed(R.raw.remote_click));
        DeviceUi.menu(app, R.id.action_settings);
        assertTrue(app.top() instanceof MxRemoteSettingActivity);
        app.click(R.id.dialpad_voice_checkbox);
        app.click(R.id.dialpad_vibrate_checkbox);
        app.top().finish();
        app.settle();
        app.click(R.id.key_up);
        assertTrue(Shadows.shadowOf(sounds).wasResourcePlayed(R.raw.remote_click));
        assertEquals(60, Shadows.shadowOf(vibrator).getMilliseconds());
        app.await(() -> boxSide.received("mx.box.phone_remote").size() == 9, 10000);
    }

    private static SoundPool soundPool(AppDriver app) throws Exception {
        Field f = MxRemoteActivity.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(app.top());
    }
}
