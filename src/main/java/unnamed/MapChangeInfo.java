/*
 * Pending property changes for one receiver and sender, keyed by property. Each key keeps the
 * first old value and the latest new value until the next delivery clears them.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class MapChangeInfo extends ChangeInfo {

    private HashMap<PropertyKey, Change> changes = new HashMap<>();

    @Override
    final ChangeInfo copy() {
        MapChangeInfo result = new MapChangeInfo();
        // New map holding the same Change objects; clearing the original afterwards leaves the
        // copy's entries intact.
        result.changes = new HashMap<>(changes);
        return result;
    }

    @Override
    public final String toString() {
        String result = "MHChangedInfo[" + changes.size() + ":";
        for (Map.Entry<PropertyKey, MapChangeInfo.Change> entry : entries()) {
            result += entry.getKey() + "(" + entry.getValue() + ")|";
        }
        result += "]";
        return result;
    }

    /**
     * Example: key a changed from 1 to 2 and then from 2 to 3 yields one entry printed as 1->3.
     */
    final void putChange(PropertyKey key, Object oldValue, Object newValue) {
        Change change = changes.get(key);
        if (change == null) {
            change = new Change();
            change.oldValue = oldValue;
            changes.put(key, change);
        }
        change.newValue = newValue;
    }

    @Override
    final void clear() {
        changes.clear();
    }

    /**
     * Returns the live entry set, not a copy; changes made through it affect this record.
     */
    public final Set<Map.Entry<PropertyKey, Change>> entries() {
        return changes.entrySet();
    }

    @Override
    final boolean hasChanges() {
        return !changes.isEmpty();
    }

    public static final class Change {

        private Object oldValue;
        private Object newValue;

        @Override
        public final String toString() {
            return oldValue + "->" + newValue;
        }
    }
}
