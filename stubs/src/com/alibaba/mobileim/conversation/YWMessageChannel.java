// Stand-in for the OpenIM SDK's message factory; the SDK is not served by any registry.
// Image and audio messages hold local files until they are sent; sending uploads them.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

public final class YWMessageChannel {
    private YWMessageChannel() {
    }

    public static YWMessage createTextMessage(String text) {
        YWMessage m = new YWMessage();
        m.subType = 0;
        m.content = text;
        m.body.content = text;
        m.body.summary = text;
        return m;
    }

    public static YWMessage createImageMessage(String path, String thumbPath, int width, int height, int size,
            String mime, YWEnum.SendImageResolutionType resolution) {
        YWMessage m = new YWMessage();
        m.subType = 1;
        m.filePath = path;
        m.thumbPath = thumbPath;
        m.width = width;
        m.height = height;
        m.size = size;
        m.mime = mime;
        m.content = path;
        m.body.content = thumbPath;
        return m;
    }

    public static YWMessage createAudioMessage(String path, int durationSeconds, int size, String mime) {
        YWMessage m = new YWMessage();
        m.subType = 2;
        m.filePath = path;
        m.durationSeconds = durationSeconds;
        m.size = size;
        m.mime = mime;
        m.content = path;
        m.body.content = path;
        return m;
    }
}
