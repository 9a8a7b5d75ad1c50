/*
 * Holds one process-wide set of typed settings, stored through ConfigBase under the name
 * "linphone_pref". Each setting is a public final item field that callers reach through
 * getInstance(). LinphoneLogHandler reads SDK_LOG from here on every log call.
 */
package org.linphone;

import unnamed.ConfigBase;

public class MHLinphonePreference extends ConfigBase {
    /**
     * MODE_HDMI and MODE_CAMERA are the values meant for VIDEO_TYPE, which is built with
     * MODE_CAMERA as its third argument.
     */
    public static final int MODE_HDMI = 0;
    public static final int MODE_CAMERA = 1;

    public static MHLinphonePreference getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly when the class initializes, so getInstance() never returns null and every
     * caller shares the same items.
     */
    private static MHLinphonePreference ourInstance = new MHLinphonePreference();

    /**
     * Java runs the item field initializers only after super("linphone_pref") returns, so the
     * ConfigBase part exists before any item is created.
     */
    private MHLinphonePreference() {
        super("linphone_pref");
    }

    /////////////configs //////////////////
    public final IntItem NRR = new IntItem("NRR","nnr",0);
    public final StringItem TLS = new StringItem("tls_on");
    public final BooleanItem FULL_HD = new BooleanItem("FULL_HD");
    public final BooleanItem AUTO_ANSWER = new BooleanItem("autoAnswer","auto_answer",true);
    public final BooleanItem AUTO_MUTE = new BooleanItem("autoMute","auto_mute",false);
    public final BooleanItem AUTO_SILENCE = new BooleanItem("autoSilence","auto_silence", false);
    public final IntItem CONF_VOLUME = new IntItem("CONF_VOLUME");
    public final BooleanItem SHOW_FULL = new BooleanItem("SHOW_FULL");
    public final IntItem VIDEO_TYPE = new IntItem("VIDEO_TYPE","video_type",MODE_CAMERA);
    public final BooleanItem AEC_MODE = new BooleanItem("AEC_MODE", "aec_mode", true);
    public final BooleanItem PAD_MODE = new BooleanItem("PAD_MODE");
    public final IntItem PAD_MODE_NEW = new IntItem("PAD_MODE_NEW", "pad_mode_new", 30);
    public final BooleanItem SPEAKER_MODE = new BooleanItem("SPEAKER_MODE", "speak_mode", true);
    public final IntItem TEST = new IntItem("TEST", "test");
    public final IntItem RING_LEVEL = new IntItem("RINGLEVEL", "ringlevel", 0);
    public final IntItem VIDEO_LEVEL = new IntItem("VIDEOLEVEL", "videolevel", 1);
    public final BooleanItem SDK_LOG = new BooleanItem("sdk_log", "sdk_log", false);
}
