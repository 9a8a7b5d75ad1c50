/*
 * Pending set changes for one receiver and sender: items added, removed or changed since the last
 * delivery, all guarded by DispatchScheduler.lock.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class SetChangeInfo extends ChangeInfo {

    private Set<Object> added = new HashSet<>();
    private Set<Object> removed = new HashSet<>();
    private Set<Object> changed = new HashSet<>();

    /**
     * Taken under the lock, so the snapshot never sees a mark half applied.
     */
    @Override
    final ChangeInfo copy() {
        SetChangeInfo result = new SetChangeInfo();
        synchronized (DispatchScheduler.lock) {
            result.added = new HashSet<>(added);
            result.removed = new HashSet<>(removed);
            result.changed = new HashSet<>(changed);
        }
        return result;
    }

    @Override
    public final String toString() {
        return "ChangedInfo[add:" + added + ", remove:" + removed + ", change:" + changed + "]";
    }

    /**
     * Keeps the sets disjoint, so the latest mark wins: adding x and then removing x leaves only
     * removed = {x}.
     */
    final void markAdded(Object item) {
        synchronized (DispatchScheduler.lock) {
            added.add(item);
            removed.remove(item);
            changed.remove(item);
        }
    }

    final void markRemoved(Object item) {
        synchronized (DispatchScheduler.lock) {
            added.remove(item);
            removed.add(item);
            changed.remove(item);
        }
    }

    @Override
    final void clear() {
        synchronized (DispatchScheduler.lock) {
            added.clear();
            removed.clear();
            changed.clear();
        }
    }

    /**
     * Returns a copy, so callers can iterate while other threads mark items.
     */
    public final Set<Object> getAdded() {
        synchronized (DispatchScheduler.lock) {
            return new HashSet<>(added);
        }
    }

    public final Set<Object> getRemoved() {
        synchronized (DispatchScheduler.lock) {
            return new HashSet<>(removed);
        }
    }

    public final Set<Object> getChanged() {
        synchronized (DispatchScheduler.lock) {
            return new HashSet<>(changed);
        }
    }

    @Override
    final boolean hasChanges() {
        synchronized (DispatchScheduler.lock) {
            return !added.isEmpty() || !removed.isEmpty() || !changed.isEmpty();
        }
    }
}
