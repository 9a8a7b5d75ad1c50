package cn.com.dormetra.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import stubserver.ReportModule;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Device status reporting from the app's start: the collection service reads the CPU and reports
 * each threshold crossing to /dm/alarm once logged in; its hourly alarm, delivered as the system
 * does, starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {
    private static final String HOURLY = "com.dormetra.mingxin.COLLECTION_ALARM_PARAM";

    @Test
    public void statusAlarmsAreReportedAndTheHourlyAlarmCollectsAgain() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "f9a1b2c3d4");
        StubServer server = StubServer.start();
        ReportModule reports = server.module(ReportModule.class);
        AppDriver app = new AppDriver();
        app.launch();
        Users.User user = Logins.stored(app, server, "13800000097", "郑十");
        app.launch();

        // the CPU is read 20 s after the service started; each of its three bands is an alarm
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        app.await(() -> cpuAlarms(reports).size() >= 2, 30000);
        ReportModule.Report cpu = cpuAlarms(reports).get(0);
        assertEquals(user.id, cpu.uid);
        assertEquals("ANDROID", cpu.body.get("deviceType").getAsString());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), cpu.body.get("osVersion").getAsString());
        assertEquals("f9a1b2c3d4", cpu.body.get("deviceID").getAsString());
        assertEquals("f9a1b2c3d4", cpu.body.getAsJsonArray("keys").get(0).getAsJsonObject().get("sn").getAsString());
        JsonObject detail = cpu.body.getAsJsonArray("general").get(0).getAsJsonObject();
        assertTrue(detail.has("cpuUsedRate"));
        String type = cpu.body.get("type").getAsString();
        assertTrue(type.equals("GENERATE") || type.equals("RESTORE"));

        // the hourly alarm (an hour ahead) reaches its receiver, which starts the collection again
        // and so sets the next one
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm hourly = alarm(alarms);
        assertEquals(AlarmManager.RTC_WAKEUP, hourly.type);
        assertEquals(60 * 60 * 1000, hourly.triggerAtTime - System.currentTimeMillis(), 5 * 60 * 1000);
        alarms.fireAlarm(hourly);
        app.await(() -> alarm(alarms).triggerAtTime > hourly.triggerAtTime, 10000);
    }

    private static List<ReportModule.Report> cpuAlarms(ReportModule reports) {
        List<ReportModule.Report> cpu = new ArrayList<>();
        for (ReportModule.Report r : reports.alarms()) {
            String id = r.body.get("alarmID").getAsString();
            if (id.equals("453") || id.equals("454") || id.equals("455")) {
                cpu.add(r);
            }
        }
        return cpu;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm latest = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && !shadowOf(a.operation).isCanceled()
                    && HOURLY.equals(shadowOf(a.operation).getSavedIntent().getAction())
                    && (latest == null || a.triggerAtTime > latest.triggerAtTime)) {
                latest = a;
            }
        }
        return latest;
    }
}
