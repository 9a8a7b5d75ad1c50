package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.com.dormetra.R;
import stubserver.StubServer;

/**
 * The start-up steps of PhoneCallApplication.onCreate that the login and push layer needs, against
 * the replacement server started in this JVM.
 */
final class AppStart {
    private static boolean started;

    static StubServer start() {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, app.getString(R.string.service_type));
        // configureServers: the first pool and the ports from the string resources
        EnvironmentUtil.ServerEntry entry = new EnvironmentUtil.ServerEntry();
        entry.securityHost = app.getString(R.string.service_ap);
        entry.casHost = app.getString(R.string.service_cas);
        entry.pgmHost = app.getString(R.string.service_pgm);
        entry.apHost = app.getString(R.string.service_security_ap);
        EnvironmentUtil.setServers(Collections.singletonList(entry), Collections.<String>emptyList(),
                app.getString(R.string.service_host_port_http), app.getString(R.string.service_host_port_https),
                app.getString(R.string.service_host_port_ws), 0);
        Defaults.setHttps(AppSettings.getInstance().https.get());
        VersionInfo.set("1.0");
        if (!started) {
            started = true;
            FileLogger.init(app, "acmelink", ".log");
            LoginEventHandler.init();
        }
        return server;
    }

    /**
     * Runs the main looper (where the app's callbacks land) and lets the device clock follow real
     * time (TickScheduler reads it) until the condition holds.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private AppStart() {
    }
}
