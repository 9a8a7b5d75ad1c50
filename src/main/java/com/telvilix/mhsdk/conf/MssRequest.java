package com.telvilix.mhsdk.conf;

import java.util.Set;

import unnamed.EventPayload;
import unnamed.JsonField;
import unnamed.ResponseListener;

final class MssRequest extends ConfRequest {

    @JsonField(value = "v")
    private final int version;

    @JsonField(value = "mss")
    private final Set<MssEntry> mssList;

    private final transient String confId;
    /**
     * transient keeps it out of the JSON. It ends the path, so type 1 gives ".../members/mss/1".
     */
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
        return "/cxf/confs3/" + confId + "/members/mss/" + mssType;
    }

    @Override
    public final boolean addParams(EventPayload urlParams) {
        // Only null is refused. An empty set is still sent, as "mss": [].
        if (mssList != null) {
            addDefaultParams(urlParams);
            return true;
        }
        return false;
    }

    static final class MssEntry {
        @JsonField(value = "label")
        int label;

        @JsonField(value = "level")
        int level;

        @JsonField(value = "selected")
        int selected;
    }
}
