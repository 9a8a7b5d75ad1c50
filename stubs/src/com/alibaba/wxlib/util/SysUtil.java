// Stand-in for com.alibaba.wxlib.util.SysUtil of the OpenIM SDK (not served by any registry).
// This replacement runs no separate IM service process.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public final class SysUtil {
    private static Application application;

    private SysUtil() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
