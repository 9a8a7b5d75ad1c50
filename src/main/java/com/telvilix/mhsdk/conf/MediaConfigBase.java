/*
 * Registrar base for media objects that expose a MediaStats, plus a value holder for stream
 * parameters.
 */
package com.telvilix.mhsdk.conf;

import unnamed.Registrar;

public interface MediaConfigBase extends Registrar {
    MediaStats getMediaStats();

    /**
     * Fields are set once by the package-private constructor and are not changed in this file.
     */
    public static final class StreamParams {
        private String address;
        private String token;
        private int width;
        private int height;
        private int bitrate;
        private int frameRate;

        StreamParams(String address, String token, int width, int height, int bitrate, int frameRate) {
            this.address = address;
            this.token = token;
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.frameRate = frameRate;
        }
    }
}
