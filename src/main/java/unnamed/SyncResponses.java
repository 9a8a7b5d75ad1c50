package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Replies of the contact sync requests: the friend list and the device owners.
 */
public final class SyncResponses {
    private SyncResponses() {
    }

    /**
     * Reply of pgm.contact.list.
     */
    public static final class FriendList {
        @SerializedName(value = "friends")
        private List<Friend> friends;

        @SerializedName(value = "removed")
        private List<Request> removed;

        @SerializedName(value = "flag")
        private String serverFlag;

        public final List<Friend> getFriends() {
            return friends;
        }

        public final List<Request> getRemoved() {
            return removed;
        }

        public final String getServerFlag() {
            return serverFlag;
        }

        public static class Relation {
            @SerializedName(value = "id")
            private long userId;

            public final long getUserId() {
                return userId;
            }
        }

        /** An accepted friend. */
        public static final class Friend extends Relation {
            @SerializedName(value = "remark")
            private String remarkName;

            @SerializedName(value = "star")
            private String starred;

            public final String getRemarkName() {
                return remarkName;
            }

            public final String getStarred() {
                return starred;
            }
        }

        /** A request still pending, or a friendship the peer broke ("break"). */
        public static final class Request extends Relation {
            @SerializedName(value = "state")
            private String state;

            public final String getState() {
                return state;
            }
        }
    }

    /**
     * Reply of pgm.device.detail.
     */
    public static final class GroupChiefList {
        @SerializedName(value = "groups")
        private List<GroupChief> groups;

        public final List<GroupChief> getGroups() {
            return groups;
        }

        public static final class GroupChief {
            @SerializedName(value = "groupId")
            private long groupId;

            @SerializedName(value = "chief")
            private Member chief;

            @SerializedName(value = "assistants")
            private List<Member> assistants;

            @SerializedName(value = "alias")
            private String alias;

            public final long getGroupId() {
                return groupId;
            }

            public final Member getChief() {
                return chief;
            }

            public final List<Member> getAssistants() {
                return assistants;
            }

            public final String getAlias() {
                return alias;
            }

            public static final class Member {
                @SerializedName(value = "userid")
                private long userId;

                @SerializedName(value = "nickname")
                private String nickName;

                public final long getUserId() {
                    return userId;
                }

                public final String getNickName() {
                    return nickName;
                }
            }
        }
    }
}
