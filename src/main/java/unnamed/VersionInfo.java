package unnamed;

/**
 * The client version the app reports to the server, set once at start-up.
 */
public final class VersionInfo {

    private static String version;

    private VersionInfo() {
    }

    public static void set(String clientVersion) {
        version = clientVersion;
    }

    public static String getVersion() {
        return version;
    }
}
