// Stand-in for the OpenIM SDK's contact factory; the SDK is not served by any registry.
package com.alibaba.mobileim.contact;

public final class YWContactFactory {
    private YWContactFactory() {
    }

    public static IYWContact createAPPContactImpl(final String userId, final String appKey) {
        return new IYWContact() {
            @Override
            public String getUserId() {
                return userId;
            }

            @Override
            public String getAppKey() {
                return appKey;
            }
        };
    }
}
