package unnamed;

/**
 * Eagerly created singleton holding the config keys for stored login values. Every key belongs to
 * the mhsdk store named in the constructor.
 */
public final class LoginKeys extends ConfigBase {
    private static LoginKeys instance = new LoginKeys();
    public final ConfigBase.StringKey userKey = new ConfigBase.StringKey("LOGIN_USER");
    public final ConfigBase.StringKey tokenKey = new ConfigBase.StringKey("LOGIN_TOKEN");
    public final ConfigBase.StringKey tgtKey = new ConfigBase.StringKey("LOGIN_TGT");
    public final ConfigBase.StringKey apKey = new ConfigBase.StringKey("LOGIN_AP");
    public final ConfigBase.StringKey ipKey = new ConfigBase.StringKey("LOGIN_IP");
    public final ConfigBase.StringKey headKey = new ConfigBase.StringKey("LOGIN_HEAD");
    public final ConfigBase.StringKey refreshTokenKey = new ConfigBase.StringKey("LOGIN_REFRESH_TOKEN");
    public final ConfigBase.StringKey accountKey = new ConfigBase.StringKey("LOGIN_ACCOUNT");
    public final ConfigBase.StringKey codeKey = new ConfigBase.StringKey("LOGIN_CODE");
    public final ConfigBase.StringKey realmKey = new ConfigBase.StringKey("LOGIN_REALM");
    public final ConfigBase.StringKey nonceKey = new ConfigBase.StringKey("LOGIN_NONCE");
    /**
     * Deprecated boolean flag; statusKey stores the login status as an int instead.
     */
    @Deprecated
    public final ConfigBase.BooleanKey succeedKey = new ConfigBase.BooleanKey("LOGIN_SUCCEED");
    public final ConfigBase.IntKey statusKey = new ConfigBase.IntKey("LOGIN_STATUS");

    public static LoginKeys getInstance() {
        return instance;
    }

    private LoginKeys() {
        // Names the ConfigBase store that all keys above read and write.
        super("mhsdk");
    }
}
