package unnamed;

import cn.com.dormetra.entity.FsServer;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The SIP (FS) servers from the login result: merges them, picks one, and registers the SIP
 * account (FsServer.defaultHost at FsServer.defaultDomain) through it.
 */
public final class FsServerManager {

    /**
     * Copies of the given servers with a host, each once, marked defined; an empty domain becomes
     * the given one.
     */
    public static List<FsServer> mergeServers(List<FsServer> servers, String domain) {
        List<FsServer> merged = new ArrayList<FsServer>();
        if (servers == null) {
            return merged;
        }
        for (FsServer server : servers) {
            if (server == null || StringUtils.isEmpty(server.host)) {
                continue;
            }
            boolean known = false;
            for (FsServer other : merged) {
                known |= other.host.equals(server.host);
            }
            if (!known) {
                FsServer copy = server.copy();
                if (StringUtils.isEmpty(copy.domain)) {
                    copy.domain = domain;
                }
                copy.defined = true;
                merged.add(copy);
            }
        }
        return merged;
    }

    /**
     * The enabled server with the highest weight (the first of equals), or null.
     */
    public static FsServer selectServer(List<FsServer> servers) {
        FsServer best = null;
        if (servers != null) {
            for (FsServer server : servers) {
                if (server.enabled && (best == null || server.weight > best.weight)) {
                    best = server;
                }
            }
        }
        return best;
    }

    /**
     * Makes the server current and registers the SIP account through it. False when there is no
     * server, no account or no SIP core yet.
     */
    public static boolean useServer(FsServer server) {
        LinphoneCore lc = LinphoneManager.isInstanciated() ? LinphoneManager.getLc() : null;
        if (server == null || lc == null || StringUtils.isEmpty(FsServer.defaultHost)) {
            Logger.warn("no sip server or core to register with");
            return false;
        }
        FsServer.currentServer = server;
        LinphoneProxyConfig old = lc.getDefaultProxyConfig();
        if (old != null) {
            lc.removeProxyConfig(old);
        }
        String domain = StringUtils.isEmpty(FsServer.defaultDomain) ? server.host : FsServer.defaultDomain;
        lc.addProxyConfig(lc.createProxyConfig("sip:" + FsServer.defaultHost + "@" + domain, "sip:" + server.host, null, true));
        return true;
    }
}
