package unnamed;

import com.google.gson.JsonObject;

/**
 * One alarm or event waiting in EventQueue to be sent by ReportManager (AlarmEventUpload).
 */
public abstract class ReportEntry {

    private final int id;

    protected ReportEntry(int id) {
        this.id = id;
    }

    /** The alarm or event id. */
    public final int getId() {
        return id;
    }

    /** The "keys" element of the upload. */
    public abstract ReportData getDeviceInfo();

    /** Told of the upload's result; null when the entry needs no answer. */
    protected RequestCallbacks<JsonObject, JsonObject> getCallback() {
        return null;
    }

    /** EventQueue keeps one entry per id. */
    public static int compare(ReportEntry lhs, ReportEntry rhs) {
        return lhs.id < rhs.id ? -1 : (lhs.id == rhs.id ? 0 : 1);
    }
}
