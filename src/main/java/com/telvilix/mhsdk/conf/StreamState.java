/*
 * State of a single media stream: its code, status, video config and priority, with STATUS_CHANGED
 * as the key for status updates.
 */
package com.telvilix.mhsdk.conf;

import unnamed.PropertyKey;

public interface StreamState extends MediaConfigBase {
    int getCode();

    StreamState.StreamStatus getStatus();

    VideoConfig getVideoConfig();

    StreamQuality.Priority getStreamType();

    public static enum StreamStatus {
        RUNNING,
        LOADING,
        NOT_SELECTED,
        SELECT_FAILED
    }

    public static enum StreamEvent implements PropertyKey {
        STATUS_CHANGED
    }
}
