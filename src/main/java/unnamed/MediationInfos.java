package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediationInfos {
    @SerializedName(value = "mediationInfos")
    List<MediationRecord> mediationInfos;

    /**
     * Static nested class, unlike MediationLawInfo and MediationPerson, which are inner classes
     * needing an enclosing MediationInfos.
     */
    public static class MediationRecord extends ListEntry {
        @SerializedName(value = "mediationPersons")
        private List<MediationPerson> mediationPersons;
        @SerializedName(value = "lawinfo")
        private MediationLawInfo lawInfo;
        @SerializedName(value = "remark")
        private String remark;

        public final MediationLawInfo getLawInfo() {
            return this.lawInfo;
        }

        public final List<MediationPerson> getMediationPersons() {
            return this.mediationPersons;
        }

        public final String getRemark() {
            return this.remark;
        }
    }

    /**
     * Returns the parsed list itself; null if the field was never set.
     */
    public final List<MediationRecord> getMediationInfos() {
        return this.mediationInfos;
    }

    public final class MediationLawInfo {
        @SerializedName(value = "mobile")
        String mobile;
        @SerializedName(value = "name")
        String name;
        @SerializedName(value = "profession")
        String profession;
        @SerializedName(value = "organization")
        String organization;
        /**
         * The mediation count arrives as a string, not a number.
         */
        @SerializedName(value = "mediationCnt")
        String mediationCount;

        public MediationLawInfo() {
        }

        public final String getMobile() {
            return this.mobile;
        }

        public final String getName() {
            return this.name;
        }

        public final String getProfession() {
            return this.profession;
        }

        public final String getOrganization() {
            return this.organization;
        }

        public final String getMediationCount() {
            return this.mediationCount;
        }
    }

    public final class MediationPerson {
        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "sex")
        private String sex;
        @SerializedName(value = "nation")
        private String nation;
        /**
         * Age is kept as a string, exactly as received.
         */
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
