/*
 * Holds the app's persisted settings as one eagerly built singleton whose public final fields are
 * typed items (boolean, string and int), each created with an upper-case key and, for many, a
 * second lower-case name and a literal value. Callers reach every item through getInstance() and
 * read it, as LogCollector does with internalUpgrade.get(). The only logic is
 * toInternationalNumber, which builds a dialable string from the countryCode item.
 */
package unnamed;

public final class AppSettings extends ConfigBase {

    /**
     * Created during class initialization, so getInstance() never returns null and needs no
     * locking; the private constructor keeps this the only instance.
     */
    private static AppSettings instance = new AppSettings();

    public static AppSettings getInstance() {
        return instance;
    }

    private AppSettings() {
        // The string goes to ConfigBase, and the item fields below are initialized only after this
        // call returns, because Java runs field initializers after super().
        super("mhapp");
    }

    public final BooleanItem boxHasUser = new BooleanItem("BOX_HAS_USER");
    public final BooleanItem internalUpgrade = new BooleanItem("INTERNAL_UPGRADE");

    public final StringItem countryCode = new StringItem("COUNTRY_CODE");
    public final StringItem passwordKey = new StringItem("PASSWORD");

    public final BooleanItem deputyAccountService = new BooleanItem("DEPUTY_ACCOUNT_SERVICE", "deputy_account_service", false);

    public final IntItem serverHostIndex = new IntItem("SERVER_HOST_INDEX");
    public final StringItem securityHost = new StringItem("SECURITY_HOST");
    public final StringItem casHost = new StringItem("CAS_HOST");
    public final StringItem pgmHost = new StringItem("PGM_HOST");
    public final StringItem upgradeHost = new StringItem("UPGRADE_HOST");

    public final BooleanItem https = new BooleanItem("HTTPS", true);
    public final BooleanItem sipTls = new BooleanItem("SIP_TLS", true);

    public final BooleanItem showSpeaker = new BooleanItem("SHOW_SPEAKER", "show_speaker", false);
    public final BooleanItem showLocalMic = new BooleanItem("SHOW_LOCAL_MIC", "show_local_mic", false);
    public final BooleanItem showSpeakers = new BooleanItem("SHOW_SPEAKERS", "show_speakers", true);
    public final BooleanItem showJoininer = new BooleanItem("SHOW_JOININER", "show_joininer", false);
    public final BooleanItem showBtnMap = new BooleanItem("SHOW_BTNMAP", "show_btn_map", true);
    public final BooleanItem showBtnNetstatus = new BooleanItem("SHOW_BTN_NETSTATUS", "show_btn_netstatus", true);
    public final BooleanItem showBtnCallSpk = new BooleanItem("SHOW_BTN_CALL_SPK", "show_btn_call_spk", true);
    public final BooleanItem showBtnInspect = new BooleanItem("SHOW_BTN_INSPECT", "show_btn_inspect", true);
    public final BooleanItem showBtnFilter = new BooleanItem("SHOW_BTN_FILTER", "show_btn_filter", true);
    public final BooleanItem btnShowQrcode = new BooleanItem("BTN_SHOW_QRCODE", "btn_cc_showqrcode", true);

    /**
     * These three keys use camel case rather than the upper-case style of the others, so keep them
     * spelled exactly as written when editing.
     */
    public final BooleanItem btnCallNotInConf = new BooleanItem("btnCallNotInConf", "btn_call_not_inconf", true);
    public final BooleanItem btnRecordVideo = new BooleanItem("btnRecordVideo", "btn_record_video", true);
    public final BooleanItem btnLiveVideo = new BooleanItem("btnLiveVideo", "btn_live_video", true);

    public final BooleanItem alarmUpload = new BooleanItem("ALARM_UPLOAD", "alarm_upload", false);

    public final StringItem sifaForLocale = new StringItem("SIFA_FOR_LOCALE", "sifa_for_locale", "");
    /**
     * Unlike sifaForLocale, which passes an empty string, this item passes a non-empty Chinese
     * placeholder text as its last argument.
     */
    public final StringItem sifaSelectedDistrict = new StringItem("SIFA_SELECTED_DISTRICT", "sifa_selected_district", "未知位置");


    public final BooleanItem applyIm = new BooleanItem("APPLY_IM", "applyIM", true);
    public final BooleanItem scan = new BooleanItem("SCAN", "scan", true);
    public final BooleanItem createGroup = new BooleanItem("CREATE_GROUP", "create_group", true);
    public final BooleanItem contactListTap = new BooleanItem("CONTACT_LIST_TAP", "contact_list_tap", true);
    public final BooleanItem discoverListTap = new BooleanItem("DISCOVER_LIST_TAP", "discover_list_tap", true);
    public final BooleanItem myDevicesTap = new BooleanItem("MY_DEVICES_TAP", "my_devices_tap", true);
    public final BooleanItem minxinListTap = new BooleanItem("MINXIN_LIST_TAP", "minxin_list_tap", true);
    public final BooleanItem conferenceControl = new BooleanItem("CONFERENCE_CONTROL", "conference_control", true);
    public final BooleanItem contactorGroupDetail = new BooleanItem("ContactorGROUP_DETAIL", "contactorgroup_detail", true);

    public final BooleanItem chatLogTap = new BooleanItem("CHAT_LOG_TAP", "chat_log_tap", true);

    public final BooleanItem modifyAvatar = new BooleanItem("MODIFY_AVATAR", "modify_avatar", true);
    public final BooleanItem justiceTap = new BooleanItem("JUSTICE_TAP", "justice_tap", true);

    /**
     * Prefixes "00" when longPid is true, then appends whatever countryCode.format returns for the
     * number. For example, if format yields X, the result is "00X" with longPid true and just "X"
     * otherwise. The number is never examined here, so a null or malformed input goes straight to
     * format.
     */
    public final String toInternationalNumber(final String e164Number, boolean longPid) {
        StringBuilder sb = new StringBuilder();
        if (longPid) {
            sb.append("00");
        }
        sb.append(countryCode.format(e164Number));
        return sb.toString();
    }

}
