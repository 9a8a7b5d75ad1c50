// Stand-in for the OpenIM SDK's conversation body (what a conversation is with); the SDK is not
// served by any registry.
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}
