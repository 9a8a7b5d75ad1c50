/*
 * Response models for group calls, filled through their SerializedName keys. GroupListResp holds a
 * list of GroupItem, each with ids, name, owner and totals. GroupDetail extends GroupItem, so a
 * detail carries every list field plus membersflag, members, appendings and addservices. All
 * fields are private with getters only, so their values come from deserialization.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class GroupResponses
{
    /**
     * 所有群列表
     */
    public static class GroupListResp
    {
        /**
         * Returns null when groups is absent from the JSON.
         */
        public final List<GroupItem> getGroups()
        {
            return groups;
        }

        @SerializedName(value = "groups")
        private List<GroupItem> groups;

        /**
         * Left non-final so GroupDetail can extend it.
         */
        public static class GroupItem
        {
            public final String getGroupId()
            {
                return groupId;
            }

            public final String getName()
            {
                return name;
            }

            /**
             * owner is read as a long, while groupid is a string.
             */
            public final long getOwner()
            {
                return owner;
            }

            public final String getOpenId()
            {
                return openId;
            }

            public final String getTpChatId()
            {
                return tpChatId;
            }

            public final String getShareId()
            {
                return shareId;
            }

            public final String getMainClassroom()
            {
                return mainClassroom;
            }

            public final String getMainLecturer()
            {
                return mainLecturer;
            }

            public final String getInvite()
            {
                return invite;
            }

            /**
             * A missing members_total or invitees_total leaves 0, so 0 does not distinguish an
             * empty group from an absent field.
             */
            public final int getMembersTotal()
            {
                return membersTotal;
            }

            public final int getInviteesTotal()
            {
                return inviteesTotal;
            }

            @SerializedName(value = "groupid")
            private String groupId;

            @SerializedName(value = "name")
            private String name;

            @SerializedName(value = "owner")
            private long owner;

            @SerializedName(value = "open_id")
            private String openId;

            @SerializedName(value = "tp_chatid")
            private String tpChatId;

            @SerializedName(value = "share_id")
            private String shareId;

            @SerializedName(value = "mainclassroom")
            private String mainClassroom;

            @SerializedName(value = "mainlecturer")
            private String mainLecturer;

            @SerializedName(value = "invite")
            private String invite;

            @SerializedName(value = "members_total")
            private int membersTotal;

            @SerializedName(value = "invitees_total")
            private int inviteesTotal;
        }

    }

    /**
     * 群详情
     */
    public static class GroupDetail
        extends GroupListResp.GroupItem
    {
        /**
         * membersflag comes back with the detail; the detail request sends a value under the same
         * key.
         */
        public final String getMembersFlag()
        {
            return membersFlag;
        }

        public final List<MemberItem> getMembers()
        {
            return members;
        }

        public final List<AppendingItem> getAppendings()
        {
            return appendings;
        }

        public final List<ServiceItem> getAddServices()
        {
            return addServices;
        }

        @SerializedName(value = "membersflag")
        private String membersFlag;

        @SerializedName(value = "members")
        private List<MemberItem> members;

        @SerializedName(value = "appendings")
        private List<AppendingItem> appendings;

        @SerializedName(value = "addservices")
        private List<ServiceItem> addServices;


        /**
         * One member entry: a numeric id plus remark, the is_attacher flag and gnick.
         */
        public static final class MemberItem
        {
            public final long getId()
            {
                return id;
            }

            public final String getRemark()
            {
                return remark;
            }

            /**
             * Returns false when is_attacher is missing from the JSON.
             */
            public final boolean isAttacher()
            {
                return isAttacher;
            }

            public final String getGnick()
            {
                return gnick;
            }

            @SerializedName(value = "id")
            private long id;

            @SerializedName(value = "remark")
            private String remark;

            @SerializedName(value = "is_attacher")
            private boolean isAttacher;

            @SerializedName(value = "gnick")
            private String gnick;
        }

        /**
         * Appending entries carry only a numeric id.
         */
        public static final class AppendingItem
        {
            public final long getId()
            {
                return id;
            }

            @SerializedName(value = "id")
            private long id;
        }

        /**
         * Service entries carry only a type string.
         */
        public static final class ServiceItem
        {
            public final String getType()
            {
                return type;
            }

            @SerializedName(value = "type")
            private String type;
        }

    }
}
