/*
 * Keeps one shared, ordered set of pending report entries. offer and poll are synchronized on the
 * instance, and poll takes the entry that ReportEntry.compare ranks first, or returns null when
 * the set is empty.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 线程安全的事件列表
 */

public final class EventQueue {

    private static EventQueue instance;

    /**
     * Entries that compare equal count as one key, so the comparator decides both the order and
     * what counts as a duplicate.
     */
    private final TreeMap<ReportEntry, ReportEntry> queue = new TreeMap<ReportEntry, ReportEntry>(new Comparator<ReportEntry>() {
        @Override
        public final int compare(ReportEntry lhs, ReportEntry rhs) {
            return ReportEntry.compare(lhs, rhs);
        }
    });

    public static synchronized EventQueue getInstance() {
        if (instance == null) {
            instance = new EventQueue();
        }
        return instance;
    }

    private EventQueue() {
    }

    public final synchronized ReportEntry poll() {
        Map.Entry<ReportEntry, ReportEntry> entry = queue.pollFirstEntry();
        return entry == null ? null : entry.getKey();
    }

    public final synchronized void offer(ReportEntry item) {
        // Only one entry is kept per key. An existing entry is replaced by the newly offered
        // one.
        ReportEntry prev = queue.get(item);
        if (prev != item) {
            // TreeMap.put on an existing key keeps the old key object, so the old entry is removed
            // first; this makes the new entry the key that poll returns.
            queue.remove(item);
            queue.put(item, item);
        }
    }
}
