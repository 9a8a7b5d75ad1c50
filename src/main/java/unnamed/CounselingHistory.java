package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a list of counseling records, each a ListEntry with a remark and a nested
 * counselor description. The getters return fields exactly as Gson filled them, without copying,
 * so a missing JSON key yields null.
 */
public class CounselingHistory {
    @SerializedName(value = "records")
    List<CounselingRecordEntry> records;

    public class CounselingRecordEntry extends ListEntry {
        @SerializedName(value = "lawinfo")
        private CounselorDetail lawInfo;
        @SerializedName(value = "remark")
        private String remark;

        public final String getRemark() {
            return this.remark;
        }

        public final CounselorDetail getLawInfo() {
            return this.lawInfo;
        }

        public CounselingRecordEntry() {
        }
    }

    /**
     * Several getter names differ from their JSON keys: getPosition returns "profession",
     * getAddress returns "organization", getId returns "userID" and getServedCount returns
     * "lawcounselingCnt".
     */
    public final class CounselorDetail {
        @SerializedName(value = "userID")
        String userId;
        @SerializedName(value = "mobile")
        String mobile;
        @SerializedName(value = "name")
        String name;
        @SerializedName(value = "profession")
        String profession;
        @SerializedName(value = "organization")
        String organization;
        /**
         * The count is kept as a String, so callers must parse it before doing any arithmetic on
         * it.
         */
        @SerializedName(value = "lawcounselingCnt")
        String counselingCount;

        public CounselorDetail() {
        }

        public final String getId() {
            return this.userId;
        }

        public final String getPhone() {
            return this.mobile;
        }

        public final String getName() {
            return this.name;
        }

        public final String getPosition() {
            return this.profession;
        }

        public final String getAddress() {
            return this.organization;
        }

        public final String getServedCount() {
            return this.counselingCount;
        }
    }

    /**
     * Returns the deserialized list itself, so changes a caller makes to it show up in this
     * object.
     */
    public final List<CounselingRecordEntry> getRecords() {
        return this.records;
    }
}
