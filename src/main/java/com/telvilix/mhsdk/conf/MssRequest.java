/*
 * Sends a conference's mss entries together with a version number as JSON fields, and chooses the
 * endpoint by mssType in the path. The conference id and type are transient, so Gson never
 * serializes them.
 */
package com.telvilix.mhsdk.conf;

import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;

final class MssRequest extends ConfRequest {

    @SerializedName(value = "v")
    private final int version;

    @SerializedName(value = "mss")
    private final Set<MssEntry> mssList;

    private final transient String confId;
    private final transient int mssType;

    MssRequest(String confId, int mssType, int version, Set<MssEntry> mssList, ResponseListener l) {
        super(l);
        this.version = version;
        this.confId = confId;
        this.mssType = mssType;
        this.mssList = mssList;
    }

    @Override
    public final String getName() {
        return "pgm.conf.mss";
    }

    @Override
    public final String getPath() {
        // For conference "42" and type 1, this gives "/cxf/confs3/42/members/mss/1".
        return "/cxf/confs3/" + confId + "/members/mss/" + mssType;
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        // Only a null list is rejected; an empty set still passes and gets the default parameters.
        if (mssList != null) {
            addDefaultParams(urlParams);
            return true;
        }
        return false;
    }

    static final class MssEntry {
        @SerializedName(value = "label")
        int label;

        @SerializedName(value = "level")
        int level;

        @SerializedName(value = "selected")
        int selected;
    }
}
