package com.telvilix.mhsdk.conf;

import unnamed.PropertyKey;

/**
 * Member that exposes its encoder resolution. Changes to the encoder capability are keyed by
 * ENCODER_CAPABILITY_CHANGED.
 */
public interface EncoderMember extends ConfMember {
    VideoConfig.VideoResolution getResolution();

    /**
     * Why this member left: the local hang-up reason, else the server's cause ("" if none).
     */
    String getLeaveReason();

    boolean isConnected();


    public static enum EncoderEvent implements PropertyKey {
        ENCODER_CAPABILITY_CHANGED
    }
}
