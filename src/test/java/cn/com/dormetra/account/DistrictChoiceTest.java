package cn.com.dormetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import stubserver.AuthExtrasModule;
import stubserver.StubServer;
import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.EnvironmentUtil;
import unnamed.ObjectCodec;

/**
 * The justice edition, logged out: 手机号登录 asks for the district first; province, city
 * and district from the server's list; the district's app is stored (no restart while logged out)
 * and the login goes on through the phone-number step on the district's servers.
 */
@RunWith(RobolectricTestRunner.class)
public class DistrictChoiceTest {

    @Test
    public void districtChoiceAtLoginLogsInOnItsServers() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_JUSTICE);
        StubServer server = StubServer.start();
        AuthExtrasModule districts = server.module(AuthExtrasModule.class);
        districts.addDistrict("云南省", "昆明市", "五华区", "云南司法", "localhost");
        districts.addDistrict("云南省", "昆明市", "盘龙区", "盘龙司法", "localhost");
        AppDriver app = new AppDriver();
        assertTrue(app.launch() instanceof LoginActivity);

        app.click(R.id.login_btn_next);
        assertTrue(app.top() instanceof SelectServerActivity);
        for (String name : new String[] {"云南省", "昆明市", "五华区"}) {
            app.await(() -> app.texts().contains(name), 20000);
            if (name.equals("五华区")) {
                assertTrue(app.texts().toString(), app.texts().contains("盘龙区"));
            }
            app.clickText(name);
        }
        app.await(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && ShadowAlertDialog.getLatestDialog().isShowing(), 20000);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> app.top() instanceof LoginActivity, 20000);
        app.settle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("云南司法", ((AppInfo) ObjectCodec.fromBase64("app_info")).getAppName());
        assertEquals("五华区", AppSettings.getInstance().sifaSelectedDistrict.get());
        assertEquals("yn", AppSettings.getInstance().sifaForLocale.get());

        Logins.viaScreens(app, server, "13900000020", "小赵");
        // the phone-number step puts the stored app's servers in place
        assertEquals("localhost", EnvironmentUtil.getInstance().getCasHost());
        assertEquals("localhost", EnvironmentUtil.getInstance().getSecurityHost());
    }
}
