package unnamed;

import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;

/**
 * Static configuration of the app (flavour, mode, HTTPS, app key, config file) and the shared Gson
 * instance.
 */
public final class Defaults {

    public enum FlavorType {
        mingxin, donghu
    }

    /**
     * APP is the phone app; BOX is the TV box / terminal build.
     */
    public enum Mode {
        APP, BOX
    }

    public static final Gson gson = new Gson();

    /**
     * Marks a change that this device made itself.
     */
    public static final String LOCAL = "local";

    private static FlavorType flavor = FlavorType.mingxin;
    private static Mode mode = Mode.APP;
    private static boolean https = true;
    private static String appKey;
    /**
     * File logging and the default account for a device without a user.
     */
    private static boolean enabled = true;
    static String configFile;

    private Defaults() {
    }

    public static FlavorType getFlavor() {
        return flavor;
    }

    public static void setFlavor(FlavorType flavorType) {
        flavor = flavorType;
    }

    public static void setMode(Mode m) {
        mode = m;
    }

    /**
     * Names the config file (a raw resource) that holds the defaults of the settings items.
     */
    public static void setConfigFile(String file) {
        configFile = file;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * The app key, sent as "appkey" at login.
     */
    public static String getCode() {
        return appKey;
    }

    public static void setHttps(boolean useHttps) {
        https = useHttps;
    }

    public static boolean isHttps() {
        return https;
    }

    public static boolean useHttps() {
        return https;
    }

    public static boolean useSsl() {
        return https;
    }

    public static boolean isSupported() {
        return https;
    }

    /**
     * The scheme that requests use: "https://" or "http://".
     */
    public static String getHost() {
        return https ? "https://" : "http://";
    }

    public static boolean isDebug() {
        return AppContext.isInitialized()
                && (AppContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isBox() {
        return mode == Mode.BOX;
    }

    public static boolean isTerminal() {
        return isBox();
    }

    public static boolean isStb() {
        return isBox();
    }

    public static boolean isTvMode() {
        return isBox();
    }

    public static boolean isPersonMode() {
        return !isBox();
    }

    public static boolean useInternalStorage() {
        return false;
    }

    public static boolean isNetworkAvailable() {
        return AppContext.isNetworkOk();
    }
}
