package org.linphone;

/*
 * Stand-in for the SIP/media SDK's org.linphone.Config: the app's activity classes and the SIP
 * encryption flag, as the app sets them.
 */
public class Config {
    public static Class<?> defaultActivityClass;
    public static Class<?> sessionActivityClass;
    public static Class<?> callIncomingActivityClass;

    private static volatile boolean encrytSip;

    public static void setEncrytSip(boolean encrypt) {
        encrytSip = encrypt;
    }

    public static boolean isEncrytSip() {
        return encrytSip;
    }
}
