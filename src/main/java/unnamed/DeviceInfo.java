package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The app's version and the device's model, system, network and operator, as the feedback, the
 * update check and the About screen report them.
 */
public final class DeviceInfo {
    /** Network types of getNetworkType2. */
    public static final int NETWORK_NONE = 0, NETWORK_WIFI = 1, NETWORK_MOBILE = 2, NETWORK_OTHER = 3;
    /** Operators of getApnType. */
    public static final int OPERATOR_UNKNOWN = 0, OPERATOR_CMCC = 1, OPERATOR_UNICOM = 2, OPERATOR_TELECOM = 3;

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public PackageInfo getPackageInfo2() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return new PackageInfo();
        }
    }

    public String getAppVersion() {
        String name = getPackageInfo2().versionName;
        return name == null ? "" : name;
    }

    public String describe() {
        return "app " + getAppVersion() + ", " + getDeviceModel() + ", Android " + getOsVersion()
                + ", " + getNetworkName(getNetworkType2(context)) + ", " + getOperatorName(getApnType(context));
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The first IPv4 address of an interface that is up, or "" when there is none. */
    public static String getIpAddress2(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        return "";
    }

    public static int getNetworkType2(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    public static String getNetworkName(int networkType) {
        switch (networkType) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_MOBILE:
                return "MOBILE";
            case NETWORK_OTHER:
                return "OTHER";
            default:
                return "NONE";
        }
    }

    public static int getApnType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return OPERATOR_UNKNOWN;
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return OPERATOR_CMCC;
        }
        if (op.equals("46001") || op.equals("46006")) {
            return OPERATOR_UNICOM;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return OPERATOR_TELECOM;
        }
        return OPERATOR_UNKNOWN;
    }

    public static String getOperatorName(int apnType) {
        switch (apnType) {
            case OPERATOR_CMCC:
                return "中国移动";
            case OPERATOR_UNICOM:
                return "中国联通";
            case OPERATOR_TELECOM:
                return "中国电信";
            default:
                return "未知";
        }
    }
}
