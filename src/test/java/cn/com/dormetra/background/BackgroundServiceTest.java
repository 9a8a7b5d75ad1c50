package cn.com.dormetra.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.MxService;
import stubserver.StubServer;
import unnamed.LoginKeys;
import unnamed.PreferenceStore;

/**
 * The background service from the app's start: its SIP keep-alive alarm delivered at its time as
 * the system does (broadcast -> KeepAliveReceiver -> MxService), the keep-alive alarm half an hour
 * ahead, the token refresh after half an hour of sleep, the network-status broadcast on a
 * connectivity change, and no more token refreshes once the service is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private static final String SIP_ALARM = "cn.com.dormetra.service.keepSipNatAliveTimer";
    private static final String KEEP_ALIVE = "cn.com.dormetra.service.keepAliveTimer";

    @Test
    public void alarmsReachTheServiceWhichKeepsAliveRefreshesTheTokenAndReportsTheNetwork() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000095", "周八");
        app.launch();
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        ShadowAlarmManager.ScheduledAlarm keepAlive = alarm(alarms, KEEP_ALIVE);
        assertEquals(AlarmManager.RTC_WAKEUP, keepAlive.type);
        assertEquals(30 * 60 * 1000, keepAlive.triggerAtTime - System.currentTimeMillis(), 60 * 1000);

        // the SIP keep-alive, due within 30 s: at its time it marks SIP alive and sets the next one
        ShadowAlarmManager.ScheduledAlarm sip = alarm(alarms, SIP_ALARM);
        assertEquals(AlarmManager.RTC_WAKEUP, sip.type);
        app.await(() -> System.currentTimeMillis() >= sip.triggerAtTime, 40000);
        alarms.fireAlarm(sip);
        app.await(() -> alarm(alarms, SIP_ALARM) != null && alarm(alarms, SIP_ALARM).triggerAtTime > sip.triggerAtTime, 10000);
        assertEquals(sip.triggerAtTime, PreferenceStore.getSipAliveTime(), 5000);

        // half an hour of sleep: the service refreshes the token
        String token = LoginKeys.getInstance().tokenKey.get();
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(30));
        app.await(() -> !token.equals(LoginKeys.getInstance().tokenKey.get()), 20000);
        assertNotEquals(null, server.users().check("Basic " + android.util.Base64.encodeToString(
                (LoginKeys.getInstance().tokenKey.get() + ":0:v1").getBytes(), android.util.Base64.NO_WRAP)));

        // a connectivity change: the service checks the network and broadcasts its status
        AtomicInteger statuses = new AtomicInteger();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.incrementAndGet();
            }
        }, new IntentFilter("cn.com.dormetra.network.status"));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.await(() -> statuses.get() > 0, 20000);

        // the system stops the service: half an hour later the token is not refreshed any more
        app.stopService(MxService.class);
        String kept = LoginKeys.getInstance().tokenKey.get();
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(30));
        long end = System.currentTimeMillis() + 20000;
        app.await(() -> System.currentTimeMillis() > end || !kept.equals(LoginKeys.getInstance().tokenKey.get()), 30000);
        assertEquals(kept, LoginKeys.getInstance().tokenKey.get());
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        ShadowAlarmManager.ScheduledAlarm latest = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && !shadowOf(a.operation).isCanceled()
                    && action.equals(shadowOf(a.operation).getSavedIntent().getAction())
                    && (latest == null || a.triggerAtTime > latest.triggerAtTime)) {
                latest = a;
            }
        }
        return latest;
    }
}
