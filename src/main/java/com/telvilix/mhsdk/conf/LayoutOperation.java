package com.telvilix.mhsdk.conf;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A layout command pushed to one device (mx.p2p.conf.ui.layout): the same data as
 * SyncLayoutRequest, with a sequence number so a receiver can drop stale commands.
 */
final class LayoutOperation {
    @SerializedName(value = "seq")
    long seq;

    @SerializedName(value = "confId")
    String confId;

    @SerializedName(value = "target")
    String target;

    @SerializedName(value = "source")
    String source;

    @SerializedName(value = "body")
    Body body;

    static final class Body {
        @SerializedName(value = "uid")
        long uid;

        @SerializedName(value = "mode")
        int mode;

        @SerializedName(value = "forHd")
        Boolean forHd;

        @SerializedName(value = "refreshInterval")
        int refreshInterval;

        @SerializedName(value = "firstScreens")
        List<Long> firstScreens;

        @SerializedName(value = "secondScreens")
        List<Long> secondScreens;
    }
}
