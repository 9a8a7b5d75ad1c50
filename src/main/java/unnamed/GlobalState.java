/*
 * Holds mutable flags and a cookie map shared across the process as public static fields.
 * supported is fixed once, at class initialisation, from Defaults.isSupported.
 */
package unnamed;

import java.util.HashMap;

import org.apache.http.cookie.Cookie;

public final class GlobalState {
    public static HashMap<String, Cookie> cookies = new HashMap<>();
    public static boolean enabled = true;
    public final static boolean supported = Defaults.isSupported();
    public static final String[] qualityLabels = new String[] {"超清", "高清", "标清", "低清", "视频已关闭"};

    public static boolean loading = false;
    public static boolean canceled = false;

    public static boolean switching = false;
}
