package unnamed;

/**
 * An event (sent to /dm/event). AlarmEventUpload sends an event's getDeviceInfo() as its only
 * data, so that is the event's data.
 */
public abstract class CrashReportItem extends ReportEntry {

    /** Event id of a crash; the alarm ids run from 444 to 456. */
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
