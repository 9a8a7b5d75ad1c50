package unnamed;

import java.util.HashSet;

/**
 * The fence groups that want this device's location. start() takes a fix and, once it is in,
 * reports it to all of them in one /cooper/loc/update.
 */
public final class LocationRequestScheduler {
    /** Fix interval and how long the location client runs, in ms. */
    private static final int LOCATION_INTERVAL = 20 * 1000;
    private static final int LOCATION_TIMEOUT = 60 * 1000;
    /** Time given to the first fix before the report is sent. */
    private static final long REPORT_DELAY = 30 * 1000L;

    private static final LocationRequestScheduler instance = new LocationRequestScheduler();

    private final HashSet<Group> requests = new HashSet<>();

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };

    private LocationRequestScheduler() {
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
        LocationHelper.startLocation(LOCATION_INTERVAL, LOCATION_TIMEOUT);
        ThreadUtils.removeWorkerCallbacks(reportTask);
        ThreadUtils.postDelayed(REPORT_DELAY, reportTask);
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
