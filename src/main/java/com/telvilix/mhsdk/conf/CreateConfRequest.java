/*
 * Builds the request that creates a conference from a group id and a member set, with optional
 * group flags, an operator number and a conference type as JSON fields. It is accepted only when
 * at least one member is given. Members compare by user id, so the set cannot hold two entries for
 * the same uid.
 */
package com.telvilix.mhsdk.conf;

import java.util.Iterator;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import unnamed.ResponseListener;

final class CreateConfRequest extends ConfRequest {
    @SerializedName(value = "gid")
    private final String groupId;

    @SerializedName(value = "members")
    private final Set<CreateMemberEntry> members;

    /**
     * Boxed Boolean, so the flag can be left as null rather than false.
     */
    @SerializedName(value = "systemOpenGroup")
    private final Boolean systemOpenGroup;

    @SerializedName(value = "onlyself")
    private final Boolean onlySelf;
    /**
     * todo 在发起会议的时候，是否需要移除部分成员
     */
    private final transient Set<String> excludedIds;
    /**
     * 操作工号
     */
    @SerializedName(value = "opNumber")
    private final String opNumber;
    /**
     * 会议类型
     */
    @SerializedName(value = "confType")
    private final String confType;
    /**
     * 本地录制，录制文件要对接的地址
     */
    @SerializedName(value = "local_record_box")
    private final String localRecordBox;
    /**
     * 旁路录制推流地址
     */
    @SerializedName(value = "livebox")
    private final String liveBox;


    /**
     * Passes its arguments straight into the fields; excludedIds, localRecordBox and liveBox are
     * always null from this constructor.
     */
    CreateConfRequest(String groupId,
                      Set<CreateMemberEntry> members,
                      Boolean systemOpenGroup,
                      Boolean onlySelf,
                      String opNumber,
                      String confType,
                      ResponseListener l) {
        super(l);
        this.groupId = groupId;
        this.members = members;
        this.systemOpenGroup = systemOpenGroup;
        this.onlySelf = onlySelf;
        this.excludedIds = null;
        this.opNumber = opNumber;
        this.confType = confType;
        this.localRecordBox = null;
        this.liveBox = null;
    }

    @Override
    public final String getName() {
        return "pgm.conf.create";
    }

    @Override
    public final String getPath() {
        return "/cxf/confs3";
    }

    @Override
    public final boolean addParams(JsonObject urlParams) {
        // A null or empty member set returns false without adding any parameters. Otherwise the
        // default parameters are added and true is returned.
        if (members != null && members.size() > 0) {
            if (excludedIds != null) {
                for (String eid : excludedIds) {
                    Iterator<CreateMemberEntry> it = members.iterator();
                    CreateMemberEntry memberEntry;
                    while (it.hasNext()) {
                        memberEntry = it.next();
                        if (memberEntry.userId.equals(eid)) {
                            it.remove();
                        }
                    }
                }
            }
            addDefaultParams(urlParams);
            return true;
        }
        return false;
    }


    static final class CreateMemberEntry {
        @SerializedName(value = "uid")
        String userId;

        @SerializedName(value = "name")
        String displayName;

        @SerializedName(value = "mbrType")
        String memberType;

        @Override
        public final boolean equals(Object other) {
            // Two entries are equal when their userId matches. Only a CreateMemberEntry can be
            // equal.
            return this == other
                    || (other instanceof CreateMemberEntry
                    && ((CreateMemberEntry) other).userId.equals(this.userId));
        }

        /**
         * Hashes only userId, matching equals, with 0 for a null id. So entries {uid u1, name A}
         * and {uid u1, name B} collapse to one in a HashSet.
         */
        @Override
        public final int hashCode() {
            return userId == null ? 0 : userId.hashCode();
        }
    }
}
