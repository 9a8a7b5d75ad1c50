package unnamed;

/**
 * A device status alarm (sent to /dm/alarm): raised (GENERATE) or cleared (RESTORE). Subclasses
 * set statusAction from their reading; it stays null when the reading changes nothing.
 */
public abstract class DeviceStatusItem extends ReportEntry {

    public enum StatusAction {
        GENERATE, RESTORE
    }

    protected StatusAction statusAction;

    public DeviceStatusItem(int id) {
        super(id);
    }

    public final StatusAction getStatusAction() {
        return statusAction;
    }

    /** The "general" element of the upload. */
    public abstract ReportData getDetail();
}
