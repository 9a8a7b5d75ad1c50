package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a conference-history response: a list of histories, each holding conference
 * records whose only field is a record URI. The getters return the deserialized lists as they are,
 * so they are null when the corresponding JSON key is absent.
 */
public class ConfHistories {
    @SerializedName(value = "confhistories")
    List<ConfHistory> confHistories;

    public final class ConfHistoryItem {
        @SerializedName(value = "recordUri")
        String recordUri;

        public ConfHistoryItem() {
        }

        /**
         * Returns the recordUri string unparsed, or null when the record lacks that key.
         */
        public final String getRecordUri() {
            return this.recordUri;
        }
    }

    public final class ConfHistory {
        @SerializedName(value = "confRecords")
        private List<ConfHistoryItem> confRecords;

        public ConfHistory() {
        }

        public final List<ConfHistoryItem> getConfRecords() {
            return this.confRecords;
        }
    }

    public final List<ConfHistory> getConfHistories() {
        return this.confHistories;
    }
}
