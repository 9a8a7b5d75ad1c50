package com.telvilix.mhsdk.conf;

import java.util.List;

import unnamed.JsonField;

public class ConfControl {

    @JsonField(name = "v")
    Long version;

    /**
     * Same fields as SyncLayoutRequest.ControlInfo, but ids come as Long, and layout and
     * controller are numbers rather than strings.
     */
    static class RoleInfo {
        @JsonField(name = "controller")
        Long controller;

        @JsonField(name = "layout")
        Integer layout;

        @JsonField(name = "pipSmalls")
        Boolean pipSmalls;

        @JsonField(name = "poll")
        Integer poll;

        @JsonField(name = "members")
        List<Long> members;

        @JsonField(name = "locks")
        List<Long> locks;
    }

    @JsonField(name = "lecturer")
    RoleInfo lecturer;

    @JsonField(name = "attendee")
    RoleInfo attendee;

    @JsonField(name = "controlInfo")
    RoleInfo controlInfo;

    @JsonField(name = "cid")
    String cid;


    /**
     * Version starts at -1 rather than null.
     */
    public ConfControl() {
        version = -1L;
        cid = null;
    }
}
