// Stand-in for the OpenIM SDK's message; the SDK is not served by any registry.
// Sub-types: 0 text, 1 image, 2 audio (the numbers the app switches on).
package com.alibaba.mobileim.conversation;

public final class YWMessage {
    long msgId;
    String authorUserId;
    int subType;
    String conversationId;
    long timeInMillisecond;
    /** Text; for an image the original's URL; for audio the URL with suffix, duration and mediaSize. */
    String content;
    final YWMessageBody body = new YWMessageBody();

    // Local files and their facts, for a message made here and not yet sent.
    String filePath;
    String thumbPath;
    String mime;
    int width;
    int height;
    int size;
    int durationSeconds;

    public long getMsgId() {
        return msgId;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public int getSubType() {
        return subType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getTimeInMillisecond() {
        return timeInMillisecond;
    }

    public String getContent() {
        return content;
    }

    public YWMessageBody getMessageBody() {
        return body;
    }
}
