package unnamed;

/**
 * Singleton that names the stored login values under the "mhsdk" ConfigBase scope, with one typed
 * item per key. Callers reach the items through getInstance(); reading and writing them is left to
 * ConfigBase's item classes.
 */
public final class LoginKeys extends ConfigBase {
    /**
     * Created eagerly when the class loads; the private constructor means no other instance can
     * exist.
     */
    private static LoginKeys instance = new LoginKeys();
    /**
     * Each item is identified by its string key, so changing a key string means values saved under
     * the old key are no longer found.
     */
    public final ConfigBase.StringItem userKey = new ConfigBase.StringItem("LOGIN_USER");
    public final ConfigBase.StringItem tokenKey = new ConfigBase.StringItem("LOGIN_TOKEN");
    public final ConfigBase.StringItem tgtKey = new ConfigBase.StringItem("LOGIN_TGT");
    public final ConfigBase.StringItem apKey = new ConfigBase.StringItem("LOGIN_AP");
    public final ConfigBase.StringItem ipKey = new ConfigBase.StringItem("LOGIN_IP");
    public final ConfigBase.StringItem headKey = new ConfigBase.StringItem("LOGIN_HEAD");
    public final ConfigBase.StringItem refreshTokenKey = new ConfigBase.StringItem("LOGIN_REFRESH_TOKEN");
    public final ConfigBase.StringItem accountKey = new ConfigBase.StringItem("LOGIN_ACCOUNT");
    public final ConfigBase.StringItem codeKey = new ConfigBase.StringItem("LOGIN_CODE");
    public final ConfigBase.StringItem realmKey = new ConfigBase.StringItem("LOGIN_REALM");
    public final ConfigBase.StringItem nonceKey = new ConfigBase.StringItem("LOGIN_NONCE");
    @Deprecated
    public final ConfigBase.BooleanItem succeedKey = new ConfigBase.BooleanItem("LOGIN_SUCCEED");
    /**
     * The status is the only int-valued item; the rest are strings apart from the deprecated
     * boolean.
     */
    public final ConfigBase.IntItem statusKey = new ConfigBase.IntItem("LOGIN_STATUS");

    public static LoginKeys getInstance() {
        return instance;
    }

    private LoginKeys() {
        super("mhsdk");
    }
}
