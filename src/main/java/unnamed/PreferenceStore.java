/*
 * Keeps app settings in one private SharedPreferences file behind static getters and setters:
 * login data, server choice, PC login state, remote-control switches and SIP alive time. A single
 * instance, built from the application context when the class loads, owns the preferences and one
 * shared Editor used by every write. Writes call commit except saveSipAliveTime, which uses apply.
 * Several getters read a key once and then remove it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.com.dormetra.PhoneCallApplication;

public final class PreferenceStore {

    /**
     * Built during class initialization, so PhoneCallApplication.getInstance() must already return
     * the application before any static method here is first used.
     */
    static PreferenceStore instance = new PreferenceStore();

    private SharedPreferences prefs;
    /**
     * Shared by all methods; each method that changes a key ends with commit or apply, so its
     * change is not left pending on the editor.
     */
    private SharedPreferences.Editor editor;

    private PreferenceStore(Context c) {
        prefs = c.getSharedPreferences("mx_private_data", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Public, so other code may build further instances, yet every static method uses only
     * instance.
     */
    public PreferenceStore() {
        this(PhoneCallApplication.getInstance().getApplicationContext());
    }

    public static void saveString(String key, String value) {
        instance.editor.putString(key, value);
        instance.editor.commit();
    }

    public static String getMobile() {
        String mobile = instance.prefs.getString("mobile",
                null);
        // The remove is committed here, so the key is no longer stored and later reads return
        // null.
        instance.editor.remove("mobile");
        instance.editor.commit();
        return mobile;
    }

    /**
     * Read-once like getMobile: a second call returns null until the code is saved again.
     */
    public static String getCountryCode() {
        String countryCode = instance.prefs
                .getString("country_code", null);
        instance.editor.remove("country_code");
        instance.editor.commit();
        return countryCode;
    }

    public static void saveLastLoginUser(String username) {
        instance.editor.putString("LAST_LOGIN_USER", username);
        instance.editor.commit();
    }

    /**
     * defaultUsername is returned only when the key is absent.
     */
    public static String getLastLoginUser(String defaultUsername) {
        String username = instance.prefs.getString("LAST_LOGIN_USER",
                defaultUsername);
        return username;
    }

    /**
     * With the key removed, hasLogin() returns its false default.
     */
    public static void clearLogin() {
        instance.editor.remove("hasLogin");
        instance.editor.commit();
    }

    public static boolean hasLogin() {
        return instance.prefs.getBoolean("hasLogin", false);
    }

    public static void savePgmHost(String pgm_host) {
        instance.editor.putString("pgm_host", pgm_host);
        instance.editor.commit();
    }

    /**
     * Not stored in this file: the host comes from EnvironmentUtil's server config, and
     * ServerEnvironment.getBaseUrl prefixes it with a scheme.
     */
    public static String getServerHost() {
        return EnvironmentUtil.getServerConfig().getHost();
    }

    public static void setVideoCallEnabled(boolean enable) {
        instance.editor.putBoolean("enableVideoCall", enable);
        instance.editor.commit();
    }

    public static Boolean getBoxAsUser() {
        // Returns null when the key is absent, which is distinct from a stored false.
        if (!instance.prefs.contains("box_sASUSER")) {
            return null;
        }
        Boolean asUser = instance.prefs.getBoolean("box_sASUSER", false);
        // Read-once: the value is returned to this caller and then gone from storage.
        instance.editor.remove("box_sASUSER");
        instance.editor.commit();
        return asUser;
    }

    public static void savePcLoginKey(String key) {
        instance.editor.putString("PCLoginKey", key);
        instance.editor.commit();
    }

    public static String getPcLoginKey() {
        return instance.prefs.getString("PCLoginKey", null);
    }

    public static void savePcLoginPath(String path) {
        instance.editor.putString("PCLoginPath", path);
        instance.editor.commit();
    }

    public static String getPcLoginPath(String defaultPath) {
        return instance.prefs.getString("PCLoginPath", defaultPath);
    }

    public static void setPcLoggedIn(boolean flag) {
        // Writes and broadcasts only on a real change, e.g. setting true when already true does
        // nothing; the commit precedes the broadcast so receivers calling isPcLoggedIn see the new
        // value.
        if (flag != isPcLoggedIn()) {
            instance.editor.putBoolean("PCLogin_hasLoggedIn", flag);
            instance.editor.commit();
            Intent intent = new Intent(
                    "cn.com.homedoorbroadcast.pcLoginStatus");
            PhoneCallApplication.getInstance().sendBroadcast(intent);
        }
    }

    public static boolean isPcLoggedIn() {
        return instance.prefs
                .getBoolean("PCLogin_hasLoggedIn", false);
    }

    public static void saveSipAliveTime() {
        instance.editor.putLong("LAST_SIP_ALIVE_TIME",
                System.currentTimeMillis());
        // apply updates the in-memory value at once, so getSipAliveTime sees it, and writes to
        // disk in the background.
        instance.editor.apply();
    }

    public static long getSipAliveTime() {
        // 0 means no alive time has been saved yet.
        return instance.prefs.getLong("LAST_SIP_ALIVE_TIME", 0);
    }

    public static void setIgnoreSipAliveAlert() {
        instance.editor.putBoolean("IGNORED_ALERT_SIP_ALIVE", true);
        instance.editor.commit();
    }

    public static boolean isIgnoreSipAliveAlert() {
        return instance.prefs.getBoolean("IGNORED_ALERT_SIP_ALIVE",
                false);
    }

    public static void setInternalVersion(boolean on) {
        instance.editor.putBoolean("INTERNAL_VERSION", on);
        instance.editor.commit();
        // Runs after the commit, so the log level is re-initialized with the new flag already
        // stored.
        LogCollector.initLogLevel();
    }

    public static boolean isInternalVersion() {
        return instance.prefs.getBoolean("INTERNAL_VERSION", false);
    }

    /**
     * Null when absent; otherwise returned once and removed, as in getBoxAsUser.
     */
    public static Boolean getInternalUpgrade() {
        if (!instance.prefs.contains("INTERNAL_UPGRADE")) {
            return null;
        }
        Boolean upgrade = instance.prefs.getBoolean("INTERNAL_UPGRADE", false);
        instance.editor.remove("INTERNAL_UPGRADE");
        instance.editor.commit();
        return upgrade;
    }

    public static void setServerHostType(String server_host_type) {
        instance.editor.putString("SERVER_HOST_TYPE",
                server_host_type);
        instance.editor.commit();
    }

    public static String getServerHostType() {
        // Defaults to "public" when no type has been set.
        return instance.prefs.getString("SERVER_HOST_TYPE",
                "public");
    }

    public static void setTlsOn(String tls_on) {
        instance.editor.putString("tls_on", tls_on);
        instance.editor.commit();
    }

    /**
     * 直拨功能，获取视频会议后保存的默认接入码和会议号的组合，第一次登录的时候这个值为空
     */
    public static String getDefaultConAndNum(String def) {
        return instance.prefs.getString("DEFAULT_CON_AND_NUM", def);
    }

    /**
     * 直拨功能，保存视频会议后的默认接入码和会议号的组合
     *
     * @return 总是返回null
     */
    public static String saveDefaultConAndNum(String def) {
        instance.editor.putString("DEFAULT_CON_AND_NUM", def);
        instance.editor.commit();
        return null;
    }

    /**
     * 遥控功能，设置遥控声音开关
     *
     * @param on false为关，true为开
     */
    public static void setRemoteVoiceOn(boolean on) {
        instance.editor.putBoolean("REMOTE_VOICE_ON", on);
        instance.editor.commit();
    }

    /**
     * 遥控功能，获得遥控声音开关
     *
     * @return True为开，false为关
     */
    public static boolean isRemoteVoiceOn() {
        return instance.prefs
                .getBoolean("REMOTE_VOICE_ON", false);
    }

    /**
     * 遥控功能，设置遥控振动开关
     *
     * @param on false为关，true为开
     */
    public static void setRemoteVibrateOn(boolean on) {
        instance.editor.putBoolean("REMOTE_VIBRATE_ON", on);
        instance.editor.commit();
    }

    /**
     * 遥控功能，获得遥控振动开关
     *
     * @return True为开，false为关
     */
    public static boolean isRemoteVibrateOn() {
        return instance.prefs.getBoolean("REMOTE_VIBRATE_ON", false);
    }

    /**
     * 清除保存的Login_TGT字符串
     */
    public static void clearLoginTgt() {
        // A null putString acts as remove, so getLoginTgt then returns its "" default.
        instance.editor.putString("login_tgt", null);
        instance.editor.commit();
    }

    /**
     * 获得保存的Login_TGT字符串
     */
    public static String getLoginTgt() {
        return instance.prefs.getString("login_tgt", "");
    }

    /**
     * Boxed, but never null, since contains returns a primitive boolean.
     */
    public static Boolean hasKey(String key) {
        return instance.prefs.contains(key);
    }

    /**
     * Same effect as saveString.
     */
    public static void saveValue(String key, String value) {
        instance.editor.putString(key, value);
        instance.editor.commit();
    }

    public static String getString(String key) {
        // A missing key reads as "", not null.
        return instance.prefs.getString(key, "");
    }

    /**
     * 清除保存的token字符串
     */
    public static void clearLoginToken() {
        // As with clearLoginTgt, the null put removes the key and getLoginToken falls back to "".
        instance.editor.putString("login_token", null);
        instance.editor.commit();
    }

    /**
     * 获得保存的Login_Token字符串
     */
    public static String getLoginToken() {
        return instance.prefs.getString("login_token", "");
    }
}
