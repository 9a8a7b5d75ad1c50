// Stand-in for the OpenIM SDK's connection listener; the SDK is not served by any registry.
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {
    void onDisconnect(int code, String info);

    void onReConnected();

    void onReConnecting();
}
