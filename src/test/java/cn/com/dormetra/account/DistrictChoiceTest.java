package cn.com.dormetra.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import stubserver.AuthExtrasModule;
import stubserver.StubServer;
import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.EnvironmentUtil;
import unnamed.ObjectCodec;

/**
 * F1 job 5 (justice edition): the home tab's location bar, province, city and district; the
 * district's app is stored, the app restarts logged out and logs in on the district's servers.
 */
@RunWith(RobolectricTestRunner.class)
public class DistrictChoiceTest {

    @Test
    public void districtChoiceRestartsOntoItsServers() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_JUSTICE);
        StubServer server = StubServer.start();
        server.module(AuthExtrasModule.class).addDistrict("云南省", "昆明市", "五华区", "云南司法", "localhost");
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13900000020", "小赵");
        assertTrue(app.launch() instanceof MainActivity);

        app.click(R.id.location_layout);
        assertTrue(app.top() instanceof SelectServerActivity);
        for (int level = 0; level < 3; level++) {
            ListView list = app.view(R.id.list);
            app.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
            list.performItemClick(null, 0, 0);
            app.settleShort();
        }
        app.await(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
                && ShadowAlertDialog.getLatestDialog().isShowing(), 20000);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> ShadowProcess.wasKilled(Process.myPid()), 20000);
        assertEquals("云南司法", ((AppInfo) ObjectCodec.fromBase64("app_info")).getAppName());
        assertEquals("五华区", AppSettings.getInstance().sifaSelectedDistrict.get());

        // the restart alarm brings the app back
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && alarm.operation.isActivity()) {
                alarm.operation.send();
            }
        }
        app.await(() -> app.top() instanceof LoginActivity, 60000);
        app.settle();
        Logins.viaScreens(app, server, "13900000020", "小赵");
        // logged in on the district's servers (after login, the AP host is the one the server names)
        assertEquals("localhost", EnvironmentUtil.getInstance().getCasHost());
        assertEquals("localhost", EnvironmentUtil.getInstance().getSecurityHost());
        assertEquals("yn", AppSettings.getInstance().sifaForLocale.get());
    }
}
