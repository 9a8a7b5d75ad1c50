package cn.com.dormetra.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.AboutActivity;
import stubserver.StubServer;
import unnamed.AppSettings;

/** Mine tab -> about: the version, and the hidden toggles (internal version, upgrade line). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsTheVersionAndItsHiddenTapsToggleInternalVersionAndUpgradeLine() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000092", "王五");
        app.launch();
        app.click(R.id.rb_mine);
        app.click(R.id.about);
        assertTrue(app.top() instanceof AboutActivity);
        assertEquals("1.0", version(app));
        assertEquals("", app.<TextView>view(R.id.activity_about_server).getText().toString());
        assertEquals(View.GONE, app.view(R.id.activity_about_sdklog).getVisibility());

        // five taps on the logo: internal version, with the build number, the server and the SDK log switch
        for (int i = 0; i < 5; i++) {
            app.view(R.id.activity_about_logo).performClick();
        }
        assertEquals("1.0.1", version(app));
        assertEquals("https://127.0.0.1 tls:true", app.<TextView>view(R.id.activity_about_server).getText().toString());
        assertEquals(View.VISIBLE, app.view(R.id.activity_about_sdklog).getVisibility());

        // ten taps on the version (internal only): the recent log
        for (int i = 0; i < 10; i++) {
            app.view(R.id.activity_about_version).performClick();
        }
        assertEquals(View.VISIBLE, app.view(R.id.activity_about_webview).getVisibility());

        // eight quick taps anywhere: switch to the internal upgrade line
        for (int i = 0; i < 8; i++) {
            app.view(R.id.activity_root).performClick();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settleShort();
        assertTrue(AppSettings.getInstance().internalUpgrade.get());
        assertEquals("1.0.1-（内部升级线）", version(app));
    }

    private static String version(AppDriver app) {
        return app.<TextView>view(R.id.activity_about_version).getText().toString();
    }
}
