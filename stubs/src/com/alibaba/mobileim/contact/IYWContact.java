// Stand-in for the OpenIM SDK's contact; the SDK is not served by any registry.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();
}
