/*
 * Keeps one process-wide push keeper for the core channel plus one keeper per conference id, each
 * owning its own PushConnection. The static fields build the core keeper when the class loads.
 * addKeeper and removeKeeper create and destroy conference keepers in a map, always while holding
 * that map's lock.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ConfPushManager {

    private static ConfPushManager instance = new ConfPushManager();

    /**
     * Declared before keeper because static initializers run in text order; swapped, the keeper
     * would be built with a null connection.
     */
    private static PushConnection pushConnection = new PushConnection(null);

    private static PushKeeper keeper = new PushKeeper(pushConnection);

    /**
     * Maps a conference id to its keeper; every read-then-write happens while holding this map's
     * monitor.
     */
    private final ConcurrentHashMap<String, PushKeeper> keepers = new ConcurrentHashMap<>();

    public static ConfPushManager getInstance() {
        return instance;
    }

    private ConfPushManager() {
    }

    static PushConnection getPushConnection() {
        return pushConnection;
    }

    public static PushKeeper getKeeper() {
        return keeper;
    }

    public void removeKeeper(String confId) {
        if (!AppContext.isConfPushEnabled()) return;

        synchronized (keepers) {
            if (confId == null || confId.length() == 0) {
                Logger.error("invalid confid");
                return;
            }

            // destroy stops the keeper's ticks and cancels its socket before the entry leaves the
            // map, so a later addKeeper for the same id builds a fresh keeper.
            PushKeeper rstKeeper = keepers.get(confId);
            if (rstKeeper != null) {
                rstKeeper.destroy();
                keepers.remove(confId);
                Logger.info("remove confpush -----" + confId);
            }

        }
    }

    public void addKeeper(String confId) {
        if (!AppContext.isConfPushEnabled()) return;

        synchronized (keepers) {
            if (confId == null || confId.length() == 0) {
                Logger.error("invalid confid");
                return;
            }

            // Adding an id twice keeps the existing keeper and only logs.
            PushKeeper confKeeper = keepers.get(confId);
            if (confKeeper == null) {
                PushConnection pushConnection = new PushConnection(confId);
                confKeeper = new PushKeeper(pushConnection);
                keepers.put(confId, confKeeper);
                Logger.info("build a confpush -----" + confId);
            } else {
                Logger.info("the confpush exists already-----" + confId);
            }
        }
    }

}
