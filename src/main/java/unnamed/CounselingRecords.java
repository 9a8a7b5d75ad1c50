package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a list of counseling records, each a ListEntry carrying a remark and a nested
 * CounselorInfo under the "lawinfo" key. The getters hand back the deserialized objects directly,
 * so absent keys come back as null.
 */
public class CounselingRecords {
    @SerializedName(value = "records")
    List<CounselingRecord> records;

    public class CounselingRecord extends ListEntry {
        @SerializedName(value = "lawinfo")
        private CounselorInfo lawInfo;
        @SerializedName(value = "remark")
        private String remark;

        public final String getRemark() {
            return this.remark;
        }

        public final CounselorInfo getLawInfo() {
            return this.lawInfo;
        }

        public CounselingRecord() {
        }
    }

    /**
     * The getter names don't follow the JSON keys: getPosition reads "profession", getAddress
     * reads "organization", getId reads "userID" and getServedCount reads "lawcounselingCnt".
     */
    public final class CounselorInfo {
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
         * The counseling count stays a String as it arrived in JSON, with no numeric parsing done
         * here.
         */
        @SerializedName(value = "lawcounselingCnt")
        String counselingCount;

        public CounselorInfo() {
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
     * Returns the live list from deserialization, not a copy.
     */
    public final List<CounselingRecord> getRecords() {
        return this.records;
    }
}
