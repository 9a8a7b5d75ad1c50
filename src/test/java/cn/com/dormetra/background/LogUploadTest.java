package cn.com.dormetra.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import stubserver.ReportModule;
import stubserver.StubServer;
import stubserver.Users;

/** The server asks for the logs of a feedback (push mx.feed.finish_problem): the app zips and uploads them. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    @Test
    public void logsAskedForByTheServerAreZippedAndUploadedOverWifi() throws Exception {
        StubServer server = StubServer.start();
        ReportModule reports = server.module(ReportModule.class);
        AppDriver app = new AppDriver();
        app.launch();
        Users.User user = Logins.stored(app, server, "13800000098", "钱十一");
        app.launch();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        reports.requestLogs(user.id, "2001", false);
        app.await(() -> reports.attachments("2001").size() == 1, 20000);
        ReportModule.Attachment zip = reports.attachments("2001").get(0);
        assertEquals("zip", zip.type);
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        boolean appLog = false;
        for (String name : names) {
            appLog |= name.startsWith("acmelink") && name.endsWith(".log");
        }
        assertTrue(names.toString(), appLog);
    }
}
