package unnamed;

import java.util.List;

public class MediationInfos {
    @JsonKey(name = "mediationInfos")
    List<MediationRecord> mediationInfos;

    /**
     * Static nested class, unlike MediationLawInfo and MediationPerson, which are inner classes
     * needing an enclosing MediationInfos.
     */
    public static class MediationRecord extends ListEntry {
        @JsonKey(name = "mediationPersons")
        private List<MediationPerson> mediationPersons;
        @JsonKey(name = "lawinfo")
        private MediationLawInfo lawInfo;
        @JsonKey(name = "remark")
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
        @JsonKey(name = "mobile")
        String mobile;
        @JsonKey(name = "name")
        String name;
        @JsonKey(name = "profession")
        String profession;
        @JsonKey(name = "organization")
        String organization;
        /**
         * The mediation count arrives as a string, not a number.
         */
        @JsonKey(name = "mediationCnt")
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
        @JsonKey(name = "name")
        private String name;
        @JsonKey(name = "sex")
        private String sex;
        @JsonKey(name = "nation")
        private String nation;
        /**
         * Age is kept as a string, exactly as received.
         */
        @JsonKey(name = "age")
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
