package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Requests go to the server entry the pool index picks; a failed login moves to the next entry,
 * and the address the login reply names takes over the AP and platform hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerPoolTest {

    @Before
    public void initApp() {
        AppContext.init(RuntimeEnvironment.getApplication(), "mingxin");
    }

    private static EnvironmentUtil.ServerEntry entry(String host) {
        EnvironmentUtil.ServerEntry e = new EnvironmentUtil.ServerEntry();
        e.securityHost = "sec." + host;
        e.casHost = "cas." + host;
        e.pgmHost = "pgm." + host;
        e.apHost = "ap." + host;
        return e;
    }

    @Test
    public void serverIsChosenFromItsPoolAndFollowsTheLoginReply() {
        List<EnvironmentUtil.ServerEntry> pool = new ArrayList<>(Arrays.asList(entry("a"), entry("b"), entry("c")));
        EnvironmentUtil.setServers(pool, Arrays.asList("files"), ":18080", ":18443", ":18090", 1);
        EnvironmentUtil env = EnvironmentUtil.getInstance();
        assertEquals("cas.b", env.getCasHost());
        assertEquals("pgm.b", env.getPgmHost());
        assertEquals(":18443", EnvironmentUtil.getHttpsPort());
        assertEquals(":18090", EnvironmentUtil.getPushPort());

        // retry after a failed login: next entry, wrapping round
        assertEquals(2, EnvironmentUtil.nextServerHostIndex());
        assertEquals(0, EnvironmentUtil.nextServerHostIndex());
        assertEquals("sec.a", env.getSecurityHost());

        // the login reply's address serves as AP and platform host and is stored for later runs
        LoginHost.applyLogin("10.1.2.3");
        assertEquals("10.1.2.3", env.getSecurityApHost());
        assertEquals("10.1.2.3", EnvironmentUtil.getCurrentServer().getHost());
        assertEquals("10.1.2.3", LoginKeys.getInstance().apKey.get());
        LoginHost.applyLogin("");
        assertEquals("pgm.a", env.getPgmHost());
        assertEquals("ap.a", EnvironmentUtil.getHostManager().getCurrentAp());
    }
}
