package org.linphone;

import unnamed.ConfigBase;

/**
 * Process-wide singleton backed by the "linphone_pref" store; callers reach it only through
 * getInstance.
 */
public class MHLinphonePreference extends ConfigBase {
    /**
     * Values for VIDEO_TYPE, which is built with MODE_CAMERA.
     */
    public static final int MODE_HDMI = 0;
    public static final int MODE_CAMERA = 1;

    public static MHLinphonePreference getInstance() {
        return ourInstance;
    }

    private static MHLinphonePreference ourInstance = new MHLinphonePreference();

    /**
     * Field initializers below run only after super returns, so ConfigBase's constructor cannot
     * see any of these settings.
     */
    private MHLinphonePreference() {
        super("linphone_pref");
    }

    /////////////configs //////////////////
    public final IntPref NRR = new IntPref("NRR","nnr",0);
    public final StringPref TLS = new StringPref("tls_on");
    public final BoolPref FULL_HD = new BoolPref("FULL_HD");
    public final BoolPref AUTO_ANSWER = new BoolPref("autoAnswer","auto_answer",true);
    public final BoolPref AUTO_MUTE = new BoolPref("autoMute","auto_mute",false);
    public final BoolPref AUTO_SILENCE = new BoolPref("autoSilence","auto_silence", false);
    public final IntPref CONF_VOLUME = new IntPref("CONF_VOLUME");
    public final BoolPref SHOW_FULL = new BoolPref("SHOW_FULL");
    public final IntPref VIDEO_TYPE = new IntPref("VIDEO_TYPE","video_type",MODE_CAMERA);
    public final BoolPref AEC_MODE = new BoolPref("AEC_MODE", "aec_mode", true);
    public final BoolPref PAD_MODE = new BoolPref("PAD_MODE");
    public final IntPref PAD_MODE_NEW = new IntPref("PAD_MODE_NEW", "pad_mode_new", 30);
    public final BoolPref SPEAKER_MODE = new BoolPref("SPEAKER_MODE", "speak_mode", true);
    public final IntPref TEST = new IntPref("TEST", "test");
    public final IntPref RING_LEVEL = new IntPref("RINGLEVEL", "ringlevel", 0);
    public final IntPref VIDEO_LEVEL = new IntPref("VIDEOLEVEL", "videolevel", 1);
    public final BoolPref SDK_LOG = new BoolPref("sdk_log", "sdk_log", false);
}
