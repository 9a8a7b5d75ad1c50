package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One record of the legal-service history: its operation number and time (seconds, as text) from
 * the reply, and the row type the history screen stamps on it (0 mediation, 1 law, 2 advisory,
 * 3 law aid, 4 notarization).
 */
public class ListEntry {
    @SerializedName(value = "opNumber")
    private String opNumber;
    @SerializedName(value = "time")
    private String time;
    private transient int type;

    public final String getOpNumber() {
        return this.opNumber;
    }

    public final String getTime() {
        return this.time;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }
}
