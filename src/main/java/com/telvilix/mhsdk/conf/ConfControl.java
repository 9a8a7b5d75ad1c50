/*
 * Holds a conference's control state as Gson maps it from JSON: a version under "v", a conference
 * id under "cid", and three role blocks that share one nested shape.
 */
package com.telvilix.mhsdk.conf;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ConfControl {

    @SerializedName(value = "v")
    Long version;

    /**
     * The one shape for every role block: controller, layout, picture-in-picture flag, poll,
     * member ids and locked ids, all nullable.
     */
    static class RoleInfo {
        @SerializedName(value = "controller")
        Long controller;

        @SerializedName(value = "layout")
        Integer layout;

        @SerializedName(value = "pipSmalls")
        Boolean pipSmalls;

        @SerializedName(value = "poll")
        Integer poll;

        @SerializedName(value = "members")
        List<Long> members;

        @SerializedName(value = "locks")
        List<Long> locks;
    }

    @SerializedName(value = "lecturer")
    RoleInfo lecturer;

    @SerializedName(value = "attendee")
    RoleInfo attendee;

    @SerializedName(value = "controlInfo")
    RoleInfo controlInfo;

    @SerializedName(value = "cid")
    String cid;


    /**
     * Gson calls this constructor, so -1 and null stay wherever the JSON lacks "v" or "cid".
     */
    public ConfControl() {
        version = -1L;
        cid = null;
    }
}
