package unnamed;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues alarms and events in EventQueue and sends them one at a time (AlarmEventUpload) once the
 * device is ready (logged in). A failed upload goes back to the queue and waits for the next
 * report.
 */
public final class ReportManager {

    private static final ReportManager instance = new ReportManager();

    /** AlarmEventUpload runs synchronously, so uploads run here, off the caller's thread. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private boolean sending;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return instance;
    }

    public void report(List<ReportEntry> entries) {
        for (ReportEntry entry : entries) {
            // a status reading between its restore and generate thresholds changes nothing
            if (entry instanceof DeviceStatusItem && ((DeviceStatusItem) entry).getStatusAction() == null) {
                continue;
            }
            EventQueue.getInstance().offer(entry);
        }
        sendNext();
    }

    public synchronized void onUploadSuccess() {
        sending = false;
        sendNext();
    }

    public synchronized void onUploadFailure() {
        sending = false;
    }

    private synchronized void sendNext() {
        if (sending || !DeviceInfo2.getInstance().isReady()) {
            return;
        }
        final ReportEntry entry = EventQueue.getInstance().poll();
        if (entry == null) {
            return;
        }
        sending = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RequestDispatcher.send(new AlarmEventUpload(entry));
            }
        });
    }
}
