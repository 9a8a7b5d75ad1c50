package unnamed;

import java.util.ArrayList;
import java.util.List;

public class LawaidList {
    @JsonKey(name = "lawaidInfos")
    List<LawaidInfo> lawaidInfos;
    /**
     * One list reused by every call to getLawaidInfos.
     */
    private List<LawaidInfo> buffer = new ArrayList();

    /**
     * Always returns the same list object, cleared and refilled. A list taken from an earlier call
     * therefore changes too. The result is never null and is empty when lawaidInfos is null.
     */
    public final List<LawaidInfo> getLawaidInfos() {
        this.buffer.clear();
        if (this.lawaidInfos != null) {
            this.buffer.addAll(this.lawaidInfos);
        }
        return this.buffer;
    }

    /**
     * Non-static inner class, like the info classes below, so each instance needs an enclosing
     * LawaidList.
     */
    public class LawaidInfo extends ListEntry {
        @JsonKey(name = "beginTime")
        String beginTime;
        @JsonKey(name = "agentInfo")
        AgentInfo agentInfo;
        @JsonKey(name = "applicantInfo")
        ApplicantInfo applicantInfo;
        @JsonKey(name = "approvalInfo")
        ApprovalInfo approvalInfo;
        /**
         * The status is kept as the raw string from the reply.
         */
        @JsonKey(name = "lawaidStatus")
        String lawaidStatus;

        public LawaidInfo() {
        }

        public final String getBeginTime() {
            return this.beginTime;
        }

        public final AgentInfo getAgentInfo() {
            return this.agentInfo;
        }

        public final ApplicantInfo getApplicantInfo() {
            return this.applicantInfo;
        }

        public final ApprovalInfo getApprovalInfo() {
            return this.approvalInfo;
        }

        public final String getLawaidStatus() {
            return this.lawaidStatus;
        }
    }

    /**
     * Same fields and JSON keys as ApplicantInfo.
     */
    public final class AgentInfo {
        @JsonKey(name = "name")
        private String name;
        @JsonKey(name = "address")
        private String address;
        @JsonKey(name = "sex")
        private String sex;

        public AgentInfo() {
        }

        public final String getName() {
            return this.name;
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getSex() {
            return this.sex;
        }
    }

    public final class ApplicantInfo {
        @JsonKey(name = "name")
        private String name;
        @JsonKey(name = "address")
        private String address;
        @JsonKey(name = "sex")
        private String sex;

        public ApplicantInfo() {
        }

        public final String getName() {
            return this.name;
        }

        public final String getAddress() {
            return this.address;
        }

        public final String getSex() {
            return this.sex;
        }
    }

    /**
     * Field names differ from the JSON keys: remark reads approvalRemark, place reads lawaidPlace,
     * lawyerUid reads lawyerUID.
     */
    public final class ApprovalInfo {
        @JsonKey(name = "approvalRemark")
        private String remark;
        @JsonKey(name = "lawaidPlace")
        private String place;
        @JsonKey(name = "lawyerUID")
        private String lawyerUid;
        @JsonKey(name = "lawyerName")
        private String lawyerName;
        @JsonKey(name = "lawyerMobile")
        private String lawyerMobile;

        public ApprovalInfo() {
        }

        public final String getRemark() {
            return this.remark;
        }

        public final String getPlace() {
            return this.place;
        }

        public final String getLawyerUid() {
            return this.lawyerUid;
        }

        public final String getLawyerName() {
            return this.lawyerName;
        }

        public final String getLawyerMobile() {
            return this.lawyerMobile;
        }
    }
}
