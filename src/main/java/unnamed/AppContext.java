package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.telvilix.mhsdk.conf.StreamQuality;

/**
 * The application and the edition it runs as. The edition is the service type string resource
 * handed to init: "sifa" is the justice edition, "enterprise" the enterprise edition; both are
 * professional editions, whose servers, app key, IM app and app name come from the district's
 * app_info and which have the home tab. Any other value is the standard app.
 */
public final class AppContext {

    public static final String SERVICE_JUSTICE = "sifa";
    public static final String SERVICE_ENTERPRISE = "enterprise";

    private static Application application;
    private static String serviceType = "";
    private static boolean whiteAnnotationHiding;

    private AppContext() {
    }

    public static void init(Application app, String type) {
        application = app;
        serviceType = type == null ? "" : type;
    }

    public static boolean isInitialized() {
        return application != null;
    }

    public static Context getContext() {
        return application;
    }

    public static Application getInstance() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Resources getResources() {
        return application.getResources();
    }

    public static boolean isDebug() {
        return Defaults.isDebug();
    }

    public static void setWhiteAnnotationHiding(Boolean hiding) {
        whiteAnnotationHiding = hiding != null && hiding;
    }

    public static boolean isJusticeEdition() {
        return SERVICE_JUSTICE.equals(serviceType);
    }

    public static boolean isEnterpriseEdition() {
        return SERVICE_ENTERPRISE.equals(serviceType);
    }

    /**
     * Professional builds take their servers, app key and app name from the stored app_info.
     */
    public static boolean isProfessional() {
        return isJusticeEdition() || isEnterpriseEdition();
    }

    public static boolean isCustomAppName() {
        return isProfessional();
    }

    public static boolean showsAppName() {
        return isProfessional();
    }

    public static boolean useAppInfoRegion() {
        return isProfessional();
    }

    public static boolean isHistoryEnabled() {
        return isJusticeEdition();
    }

    public static boolean hasHomeTab() {
        return isProfessional();
    }

    /**
     * The IM app (OpenIM app key) is the one the district's app_info names.
     */
    public static boolean isOpenIm() {
        return isProfessional();
    }

    public static boolean isDeputy() {
        return AppSettings.getInstance().deputyAccountService.get();
    }

    /**
     * The id of the main account a deputy belongs to; none is known to this app.
     */
    public static String getMainUserId() {
        return null;
    }

    /**
     * The account whose database is used while no user is stored.
     */
    public static String getDefaultAccount() {
        return "default";
    }

    public static boolean isConfPushEnabled() {
        return true;
    }

    public static boolean isLayoutLocked() {
        return false;
    }

    public static boolean allowsAllCalls() {
        return false;
    }

    public static boolean isResetRequired() {
        return false;
    }

    public static boolean isTestEnvironment() {
        return EnvironmentUtil.isTestEnv();
    }

    public static boolean isInBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isNetworkOk() {
        ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The IMEI where it can be read, else the Android id.
     */
    public static String getDeviceId() {
        String id = new ImeiInfoProvider(application).getDeviceId();
        if (StringUtils.isEmpty(id)) {
            id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static Rect getScreenRect() {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    public static Rect getScreenBounds() {
        return getScreenRect();
    }

    /**
     * The view that shows the local camera; none is set up in this app, so the tile keeps its own.
     */
    public static StreamQuality.Observer getRenderView() {
        return null;
    }
}
