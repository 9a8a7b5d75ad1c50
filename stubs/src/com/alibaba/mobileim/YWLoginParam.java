// Stand-in for the OpenIM SDK's login parameters; the SDK is not served by any registry.
package com.alibaba.mobileim;

public final class YWLoginParam {
    final String userId;
    final String password;

    private YWLoginParam(String userId, String password) {
        this.userId = userId;
        this.password = password;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }
}
