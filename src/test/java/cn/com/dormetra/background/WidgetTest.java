package cn.com.dormetra.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.SplashActivity;
import cn.com.dormetra.ui.widget.MxAppWidgetProvider;
import stubserver.StubServer;
import unnamed.ConfPushManager;
import unnamed.DateFormatter;
import unnamed.PushKeeper;

/** The home-screen widget shows when the push channel last answered, and opens the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetHost.class)
public class WidgetTest {

    /** The launcher's side: an update addressed to the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetShowsTheLastPushHeartbeatAndOpensTheApp() {
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Context context = RuntimeEnvironment.getApplication();
        WidgetHost widgets = Shadow.extract(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(MxAppWidgetProvider.class, R.layout.widget_gsk);
        PushKeeper keeper = ConfPushManager.getKeeper();
        assertEquals(0, keeper.getLastReceiveTime());
        assertEquals(DateFormatter.format2(0), status(widgets, id));

        // logged in, the push channel's heartbeat is answered: the widget shows that time
        Logins.stored(app, server, "13800000096", "吴九");
        app.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        app.await(() -> keeper.getLastReceiveTime() > 0, 20000);
        app.settleShort();
        assertEquals(DateFormatter.format2(keeper.getLastReceiveTime()), status(widgets, id));

        // a tap opens the app
        widgets.getViewFor(id).findViewById(R.id.imgGlobalSettingKeeper).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static String status(WidgetHost widgets, int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.tvStatus)).getText().toString();
    }
}
