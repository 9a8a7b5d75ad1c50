// Stand-in for the OpenIM SDK's conversation type; the SDK is not served by any registry.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P, Tribe
}
