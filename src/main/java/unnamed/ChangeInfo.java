/*
 * Base for pending change records, stamped with monotonic time for delivery delays.
 */
package unnamed;

import android.os.SystemClock;

abstract class ChangeInfo {

    final long createdAt = SystemClock.elapsedRealtime();

    abstract boolean hasChanges();
    abstract void clear();
    abstract ChangeInfo copy();
}
