package unnamed;

/**
 * An event (sent to /dm/event). AlarmEventUpload sends an event's getDeviceInfo() as its only
 * data, so that is the event's data.
 */
public abstract class CrashReportItem extends ReportEntry {

    /**
     * Event id of a crash. The code gives none (CrashEvent names no id); 457, the next after the
     * alarm ids 444 to 456, stands in for it.
     */
    public static final int CRASH_EVENT_ID = 457;

    public CrashReportItem() {
        super(CRASH_EVENT_ID);
    }

    public abstract ReportData getData();

    @Override
    public final ReportData getDeviceInfo() {
        return getData();
    }
}
