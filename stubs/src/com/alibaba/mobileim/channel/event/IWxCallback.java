// Stand-in for the OpenIM SDK's result callback (IWxCallback); the SDK is not served by any registry.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... results);

    void onProgress(int progress);

    void onError(int code, String info);
}
