package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for mediation records. Each MediationRecord extends ListEntry with a list of parties,
 * a mediator description under "lawinfo", a remark and a user id. getMediationRecords returns the
 * deserialized list itself, which is null when the "mediationInfos" key is absent.
 */
public class MediationInfos {
    @SerializedName(value = "mediationInfos")
    List<MediationRecord> mediationInfos;

    /**
     * Unlike the other nested types in this file, this one is static and so needs no enclosing
     * MediationInfos instance.
     */
    public static class MediationRecord extends ListEntry {
        @SerializedName(value = "mediationPersons")
        private List<MediationPerson> mediationPersons;
        @SerializedName(value = "lawinfo")
        private MediationLawInfo lawInfo;
        @SerializedName(value = "remark")
        private String remark;
        /**
         * The client's user id, as text.
         */
        @SerializedName(value = "userID")
        private String personId;

        public final MediationLawInfo getLawInfo() {
            return this.lawInfo;
        }

        public final List<MediationPerson> getMediationPersons() {
            return this.mediationPersons;
        }

        public final String getRemark() {
            return this.remark;
        }

        public final String getPersonId() {
            return this.personId;
        }
    }

    public final List<MediationRecord> getMediationRecords() {
        return this.mediationInfos;
    }

    /**
     * There is no userID field here, unlike the counselor types in the counseling models.
     * getPosition reads "profession", getAddress reads "organization", and getCompletedCount
     * returns "mediationCnt" as a string.
     */
    public final class MediationLawInfo {
        @SerializedName(value = "mobile")
        String mobile;
        @SerializedName(value = "name")
        String name;
        @SerializedName(value = "profession")
        String profession;
        @SerializedName(value = "organization")
        String organization;
        @SerializedName(value = "mediationCnt")
        String mediationCount;

        public MediationLawInfo() {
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

        public final String getCompletedCount() {
            return this.mediationCount;
        }
    }

    /**
     * Describes one party to a mediation; age and nation are kept as strings exactly as received.
     */
    public final class MediationPerson {
        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "sex")
        private String sex;
        @SerializedName(value = "nation")
        private String nation;
        @SerializedName(value = "age")
        private String age;

        public MediationPerson() {
        }

        public final String getName() {
            return this.name;
        }

        public final String getSex() {
            return this.sex;
        }

        public final String getNation() {
            return this.nation;
        }

        public final String getAge() {
            return this.age;
        }
    }
}
