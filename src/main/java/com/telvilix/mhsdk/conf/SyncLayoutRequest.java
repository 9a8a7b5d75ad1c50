/*
 * Builds a request that syncs a conference layout. The constructor copies every argument into one
 * nested ControlInfo, which is serialised under "controlInfo". The same ControlInfo id also forms
 * the group-info path and gates addParams. The constructor passes null as the listener.
 */
package com.telvilix.mhsdk.conf;

import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.StringUtils;

public final class SyncLayoutRequest extends ConfRequest {

    /**
     * Inner, non-static class, so only a SyncLayoutRequest instance can create it; controller,
     * layout, member and lock ids are strings here, while ConfControl.RoleInfo reads them as
     * numbers.
     */
    final class ControlInfo{
        @SerializedName(value = "id")
        String id;

        @SerializedName(value = "controller")
        String controller;

        @SerializedName(value = "layout")
        String layout;

        @SerializedName(value = "pipSmalls")
        Boolean pipSmalls;

        @SerializedName(value = "poll")
        Integer poll;

        @SerializedName(value = "members")
        List<String> members;

        @SerializedName(value = "locks")
        List<String> locks;
    }

    @SerializedName(value = "controlInfo")
    ControlInfo controlInfo;

    public SyncLayoutRequest(String confId,
                             String controller,
                             String layout,
                             Boolean pipSmalls,
                             Integer poll,
                             List<String> members,
                             List<String> locks) {
        super(null);
        controlInfo = new ControlInfo();
        controlInfo.controller = controller;
        controlInfo.layout = layout;
        controlInfo.poll = poll;
        controlInfo.members = members;
        controlInfo.pipSmalls = pipSmalls;
        controlInfo.locks = locks;
        // Set last, yet both getPath and addParams depend on this id.
        controlInfo.id = confId;
    }

    @Override
    public final String getName() {
        return "pgm.conf.synclayout";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3/" + controlInfo.id + "/ginfo";
    }

    @Override
    public final boolean addParams(JsonObject payload) {
        // Only the id is checked, so null layout, member or lock fields still pass.
        if (!StringUtils.isEmpty(controlInfo.id)) {
            addDefaultParams(payload);
            return true;
        }
        return false;
    }
}
