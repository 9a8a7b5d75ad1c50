// Stand-in for the Umeng share SDK's PlatformConfig (not served by any registry): keeps the
// WeChat keys the app sets; nothing here shares or talks to the network.
package com.umeng.socialize;

public final class PlatformConfig {
    private static String weixinId;
    private static String weixinSecret;

    private PlatformConfig() {
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
