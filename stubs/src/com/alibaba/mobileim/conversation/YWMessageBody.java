// Stand-in for the OpenIM SDK's message body; the SDK is not served by any registry.
// For an image, the message content is the original's URL and the body content the thumbnail's.
package com.alibaba.mobileim.conversation;

public final class YWMessageBody {
    String content;
    String summary;
    Object extraData;

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public Object getExtraData() {
        return extraData;
    }
}
