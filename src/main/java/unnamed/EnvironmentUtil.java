package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers the app talks to: a pool of server entries (one is current, chosen by index), file
 * servers and the ports (strings with a leading ':'), plus the environment type (dev / test /
 * public). After login the AP and PGM hosts follow the address the login reply gives.
 * getInstance, getCurrent, getCurrentServer, getServerConfig and getHostManager all return the one
 * instance, which answers for the current server.
 */
public final class EnvironmentUtil {

    public static final class ServerEntry {
        /** 单点服务器域名 */
        public String casHost;
        /** 应用平台域名 */
        public String securityHost;
        /** 应用平台单点域名 */
        public String pgmHost;
        /** 应用平台AP域名 */
        public String apHost;
    }

    private static final String[] ENVIRONMENTS = {"dev", "test", "public"};
    private static final String[] ENV_TITLES = {"开发", "测试", "正式"};

    private static final EnvironmentUtil instance = new EnvironmentUtil();

    private static List<ServerEntry> servers = new ArrayList<>();
    private static List<String> fileServers = new ArrayList<>();
    private static String httpPort = "";
    private static String httpsPort = "";
    private static String pushPort = "";
    private static int serverIndex = 0;
    private static String environment = "public";

    /** Set from the login reply; null falls back to the current entry. */
    private String apAddress;
    private String pgmAddress;

    private EnvironmentUtil() {
    }

    public static EnvironmentUtil getInstance() {
        return instance;
    }

    public static EnvironmentUtil getCurrent() {
        return instance;
    }

    public static EnvironmentUtil getCurrentServer() {
        return instance;
    }

    public static EnvironmentUtil getServerConfig() {
        return instance;
    }

    public static EnvironmentUtil getHostManager() {
        return instance;
    }

    /**
     * Replaces the server pool; index picks the current entry (taken modulo the pool size).
     */
    public static synchronized void setServers(List<ServerEntry> entries, List<String> files,
                                               String http, String https, String ws, int index) {
        servers = new ArrayList<>(entries);
        fileServers = new ArrayList<>(files);
        httpPort = http;
        httpsPort = https;
        pushPort = ws;
        serverIndex = servers.isEmpty() ? 0 : Math.abs(index) % servers.size();
    }

    /**
     * Moves to the next entry of the pool (wrapping round) and returns its index.
     */
    public static synchronized int nextServerHostIndex() {
        if (!servers.isEmpty()) {
            serverIndex = (serverIndex + 1) % servers.size();
        }
        return serverIndex;
    }

    private static synchronized ServerEntry current() {
        return servers.isEmpty() ? new ServerEntry() : servers.get(serverIndex);
    }

    public static String getHttpPort() {
        return httpPort;
    }

    public static String getHttpsPort() {
        return httpsPort;
    }

    public static String getPushPort() {
        return pushPort;
    }

    public static String getHttpHost() {
        return getHttpPort();
    }

    public static String getHttpsHost() {
        return getHttpsPort();
    }

    /**
     * Scheme, file (upgrade) server and port, e.g. "https://host:443".
     */
    public static String getBaseUrl() {
        String host = fileServers.isEmpty() ? current().pgmHost : fileServers.get(0);
        return Defaults.isHttps() ? "https://" + host + httpsPort : "http://" + host + httpPort;
    }

    public final String getSecurityHost() {
        return current().securityHost;
    }

    public final String getCasHost() {
        return current().casHost;
    }

    public final String getPgmHost() {
        return pgmAddress != null ? pgmAddress : current().pgmHost;
    }

    public final String getSecurityApHost() {
        return apAddress != null ? apAddress : current().apHost;
    }

    public final void setApAddress(String address) {
        apAddress = address;
    }

    public final void setPgmAddress(String address) {
        pgmAddress = address;
    }

    /**
     * The AP address in use.
     */
    public final String getCurrentAp() {
        return getSecurityApHost();
    }

    /**
     * Uses the given AP (the one stored at the last login) as AP and PGM address.
     */
    public final void switchAp(String address) {
        setApAddress(address);
        setPgmAddress(address);
    }

    /**
     * The host of the platform (PGM) server, without port.
     */
    public final String getHost() {
        return getPgmHost();
    }

    public final String getServerHost() {
        return getPgmHost();
    }

    public final String getServerAddress() {
        return getPgmHost();
    }

    public static void applyServerHostType(String type) {
        setEnv(type);
    }

    public static void setEnv(String env) {
        environment = env;
    }

    public static String getEnvironmentType() {
        return environment;
    }

    public static String getEnvironment() {
        return environment;
    }

    public static String getCurrentEnv() {
        return environment;
    }

    /**
     * The environment after env, in the order dev, test, public (wrapping round).
     */
    public static String getNextEnv(String env) {
        return ENVIRONMENTS[(indexOfEnv(env) + 1) % ENVIRONMENTS.length];
    }

    private static int indexOfEnv(String env) {
        for (int i = 0; i < ENVIRONMENTS.length; i++) {
            if (ENVIRONMENTS[i].equals(env)) {
                return i;
            }
        }
        return -1;
    }

    public static String getOtherEnv() {
        return getNextEnv(environment);
    }

    /**
     * 开发 / 测试 / 正式; an unknown name counts as 正式.
     */
    public static String getEnvTitle(String env) {
        int i = indexOfEnv(env);
        return i < 0 ? ENV_TITLES[2] : ENV_TITLES[i];
    }

    public static boolean isRelease() {
        return "public".equals(environment);
    }

    public static boolean isTestEnv() {
        return "test".equals(environment);
    }
}
