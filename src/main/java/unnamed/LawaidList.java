package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for legal-aid applications. Each LawaidInfo holds a start time, a status string, and
 * nested blocks for the agent, the applicant and the approval. getLawaidInfos copies the
 * deserialized list into a reused buffer. LawaidInfo extends ListEntry, and its getLawaidId draws
 * on ListEntry's getOpNumber.
 */
public class LawaidList {
    @SerializedName(value = "lawaidInfos")
    List<LawaidInfo> lawaidInfos;
    /**
     * This output list is owned by the object and refilled on every getLawaidInfos call.
     */
    private List<LawaidInfo> buffer = new ArrayList();

    /**
     * Each call clears and refills the same buffer, so a list returned earlier is altered by the
     * next call. If the "lawaidInfos" key is missing, the result is an empty list rather than
     * null.
     */
    public final List<LawaidInfo> getLawaidInfos() {
        this.buffer.clear();
        if (this.lawaidInfos != null) {
            this.buffer.addAll(this.lawaidInfos);
        }
        return this.buffer;
    }

    public class LawaidInfo extends ListEntry {
        /**
         * beginTime is kept as the raw JSON string; nothing here parses it into a time.
         */
        @SerializedName(value = "beginTime")
        String beginTime;
        @SerializedName(value = "agentInfo")
        AgentInfo agentInfo;
        @SerializedName(value = "applicantInfo")
        ApplicantInfo applicantInfo;
        @SerializedName(value = "approvalInfo")
        ApprovalInfo approvalInfo;
        /**
         * The status stays a string and uses the same key name as the lawaidStatus field sent by
         * the QueryLawAidPage requests.
         */
        @SerializedName(value = "lawaidStatus")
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

        /**
         * The application's id ("la" and a number) is its operation number.
         */
        public final String getLawaidId() {
            return getOpNumber();
        }
    }

    /**
     * AgentInfo and ApplicantInfo have identical fields and keys, but they are kept as separate
     * types.
     */
    public final class AgentInfo {
        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "address")
        private String address;
        @SerializedName(value = "sex")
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
        @SerializedName(value = "name")
        private String name;
        @SerializedName(value = "address")
        private String address;
        @SerializedName(value = "sex")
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
     * The getter names don't follow the JSON keys: getEndingContent returns approvalRemark,
     * getAddress returns lawaidPlace, getUserId returns lawyerUID, getPersonName returns
     * lawyerName and getPhoneNumber returns lawyerMobile.
     */
    public final class ApprovalInfo {
        @SerializedName(value = "approvalRemark")
        private String remark;
        @SerializedName(value = "lawaidPlace")
        private String place;
        @SerializedName(value = "lawyerUID")
        private String lawyerUid;
        @SerializedName(value = "lawyerName")
        private String lawyerName;
        /**
         * The lawyer's mobile number is kept as text, so any leading zeros or formatting survive.
         */
        @SerializedName(value = "lawyerMobile")
        private String lawyerMobile;

        public ApprovalInfo() {
        }

        public final String getEndingContent() {
            return this.remark;
        }

        public final String getAddress() {
            return this.place;
        }

        public final String getUserId() {
            return this.lawyerUid;
        }

        public final String getPersonName() {
            return this.lawyerName;
        }

        public final String getPhoneNumber() {
            return this.lawyerMobile;
        }
    }
}
