package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model for a page of counseling or publicity-law items; both JSON arrays map to the same
 * CounselingInfo type. getItems merges whichever array is present into a single reused buffer, so
 * callers need not know which key the response used.
 */
public class CounselingInfos {
    @SerializedName(value = "lawcounselingInfos")
    List<CounselingInfo> lawcounselingInfos;
    @SerializedName(value = "publicitylawInfos")
    List<CounselingInfo> publicityLawInfos;
    /**
     * This output list is owned by the object and refilled by every getItems call.
     */
    private List<CounselingInfo> buffer = new ArrayList();

    /**
     * Each call clears and refills the same buffer, so a list returned earlier changes when
     * getItems runs again. If both arrays are present, only lawcounselingInfos is copied: 3 law
     * items and 5 publicity items give 3 results. If neither is present, the result is an empty
     * list rather than null.
     */
    public final List<CounselingInfo> getItems() {
        this.buffer.clear();
        if (this.lawcounselingInfos != null) {
            this.buffer.addAll(this.lawcounselingInfos);
        } else if (this.publicityLawInfos != null) {
            this.buffer.addAll(this.publicityLawInfos);
        }
        return this.buffer;
    }

    /**
     * Every field is kept as the raw JSON string, including viewers, which callers must parse if
     * they need it as a number.
     */
    public class CounselingInfo extends ListEntry {
        @SerializedName(value = "viewers")
        private String viewers;
        @SerializedName(value = "title")
        private String title;
        @SerializedName(value = "profile")
        private String profile;
        @SerializedName(value = "remark")
        private String remark;
        @SerializedName(value = "personName")
        private String personName;
        @SerializedName(value = "lawType")
        private String lawType;

        public CounselingInfo() {
        }

        public final String getViewers() {
            return this.viewers;
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getProfile() {
            return this.profile;
        }

        public final String getRemark() {
            return this.remark;
        }

        public final String getPersonName() {
            return this.personName;
        }

        public final String getLawType() {
            return this.lawType;
        }
    }
}
