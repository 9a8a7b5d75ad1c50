// Stand-in for the OpenIM SDK's entry point (YWAPI); the SDK is not served by any registry.
// An IM core made here relays through the replacement server (com.alibaba.mobileim.channel.ImRelay).
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.channel.ImRelay;

public final class YWAPI {
    private YWAPI() {
    }

    public static void init(Application application, String appKey) {
        ImRelay.application = application;
    }

    public static YWIMCore createIMCore(String userId, String appKey) {
        return new YWIMCore(userId, appKey);
    }
}
