package unnamed;

import android.os.SystemClock;

import com.google.gson.JsonObject;

import java.util.HashSet;

/**
 * The fence groups that want this device's location. start() (ChatSyncManager's cycle) takes fixes
 * for a minute; the server asks for reports by push "mx.cooper.loc_request" {groupid, loc_interval,
 * loc_stopafter} (seconds, as the group's /cooper/open/cooper set them). Either way the latest fix is
 * reported every interval until the time is up, in one /cooper/loc/update to all the groups.
 */
public final class LocationRequestScheduler {
    /** Fix interval and how long the location client runs, in ms. */
    private static final int LOCATION_INTERVAL = 20 * 1000;
    private static final int LOCATION_TIMEOUT = 60 * 1000;

    private static final LocationRequestScheduler instance = new LocationRequestScheduler();

    private final HashSet<Group> requests = new HashSet<>();

    private int reportInterval;
    private long reportUntil;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            report();
            if (SystemClock.uptimeMillis() + reportInterval <= reportUntil) {
                ThreadUtils.postDelayed(reportInterval, this);
            }
        }
    };

    private final MessageListener requestListener = new MessageListener() {
        @Override
        public void onMessage(String eventName, JsonObject data) {
            start(data.get("loc_interval").getAsInt() * 1000, data.get("loc_stopafter").getAsInt() * 1000);
        }
    };

    /** Created at the application's start, so the server's requests are heard from then on. */
    private LocationRequestScheduler() {
        PushDispatcher.getInstance().register("mx.cooper.loc_request", requestListener);
    }

    public static LocationRequestScheduler getInstance() {
        return instance;
    }

    public synchronized void addRequest(Group group) {
        if (group != null) {
            requests.add(group);
        }
    }

    public synchronized void removeRequest(Group group) {
        requests.remove(group);
    }

    public synchronized void clearRequests() {
        requests.clear();
    }

    /**
     * A copy; changing it does not change the requests.
     */
    public synchronized HashSet<Group> getRequests() {
        return new HashSet<>(requests);
    }

    public void start() {
        start(LOCATION_INTERVAL, LOCATION_TIMEOUT);
    }

    private synchronized void start(int interval, int timeout) {
        LocationHelper.startLocation(interval, timeout);
        reportInterval = interval;
        reportUntil = SystemClock.uptimeMillis() + timeout;
        ThreadUtils.removeWorkerCallbacks(reportTask);
        ThreadUtils.postDelayed(interval, reportTask);
    }

    private void report() {
        LocationHelper.LocationInfo info = LocationHelper.getInfo();
        HashSet<String> groupIds = new HashSet<>();
        for (Group group : getRequests()) {
            groupIds.add(group.getId());
        }
        if (info.point == null || groupIds.isEmpty()) {
            return;
        }
        LocationUpdateRequest.LocationPoint point = new LocationUpdateRequest.LocationPoint("Point",
                info.point.longitude, info.point.latitude);
        RequestDispatcher.send(new LocationUpdateRequest(point, info.address, groupIds));
    }
}
