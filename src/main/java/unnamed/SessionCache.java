package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a scanned device in the list of recently used devices, newest first, one entry per id.
 */
public final class SessionCache {
    private static final SessionCache instance = new SessionCache();

    private SessionCache() {
    }

    public static SessionCache getInstance() {
        return instance;
    }

    public static void put(CachedSession session) {
        List<CachedSession> sessions = DeviceLastTimeStore.getInstance().loadLastTimes();
        if (sessions == null) {
            sessions = new ArrayList<>();
        }
        for (CachedSession c : new ArrayList<>(sessions)) {
            if (c.getId() != null && c.getId().equals(session.getId())) {
                sessions.remove(c);
            }
        }
        sessions.add(0, session);
        DeviceLastTimeStore.saveLastTimes(sessions);
    }
}
