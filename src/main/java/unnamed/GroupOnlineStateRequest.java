/*
 * Requests the online state of a group's members. It also defines GroupStates, the model a
 * response maps to through the serialized names groupid, memberstates, id and state.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 群成员状态(广播组)
 */
public final class GroupOnlineStateRequest extends AbstractGroupRequest {

    @SerializedName(value = "groupid")
    private final String groupId;

    GroupOnlineStateRequest(final String groupId,
                            final ResponseListener responseListener) {
        super(responseListener);
        this.groupId = groupId;
    }

    @Override
    public final String getName() {
        return "pgm.group.online_state";
    }

    @Override
    public final String getPath() {
        return "/cooper/online/state";
    }

    @Override
    public final boolean addParams(JsonObject payload) {
        if (!StringUtils.isEmpty(groupId)) {
            addDefaultParams(payload);
            return true;
        }
        return false;
    }

    /**
     * Response model with no setters, so its fields are set only by deserialization. Getters
     * return null for keys absent from the JSON.
     */
    public static class GroupStates {

        @SerializedName(value = "groupid")
        private String groupId;

        @SerializedName(value = "memberstates")
        private List<MemberState> memberStates;

        public final String getGroupId() {
            return groupId;
        }

        public final List<MemberState> getMemberStates() {
            return memberStates;
        }

        /**
         * One entry per member: the member id under "id" and the state string under "state", kept
         * as received.
         */
        public static final class MemberState {

            @SerializedName(value = "id")
            private String memberId;

            @SerializedName(value = "state")
            private String state;

            public final String getMemberId() {
                return memberId;
            }

            public final String getState() {
                return state;
            }

        }

    }

}
