// Stand-in for the Umeng share SDK's log helper (not served by any registry): writes to the
// Android log.
package com.umeng.socialize.utils;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
