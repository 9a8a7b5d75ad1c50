// Stand-in for the OpenIM SDK's YWEnum (only the constant the app uses); the SDK is not served by any registry.
package com.alibaba.mobileim.channel;

public final class YWEnum {
    private YWEnum() {
    }

    public enum SendImageResolutionType {
        ORIGINAL_IMAGE
    }
}
