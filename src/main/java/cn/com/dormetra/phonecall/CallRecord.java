/*
 * Keeps one in-memory record per contact, with a creation time and a note, and announces each
 * change through a shared NotifyDispatcher so listeners can refresh. The constructor registers
 * each new record in the static instances map, which getOrCreate relies on to return the same
 * record for that contact later. removeRecord deletes the record from the database and from the
 * map. Read and accepted state is not stored here but taken from the contact's CallStatus
 * relation.
 */
package cn.com.dormetra.phonecall;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;

import junit.framework.Assert;

import unnamed.NotifyDispatcher;

public final class CallRecord implements Comparable {

    private String note;

    private Calendar time;

    private Contact device;

    @Override
    public int compareTo(Object obj) {
        CallRecord another = (CallRecord) obj;
        // Negated so records sort newest first.
        return -this.time.compareTo(another.time);
    }

    public CallRecord(Contact userOrDevice) {
        Assert.assertNotNull(userOrDevice);
        long ts = System.currentTimeMillis();
        Calendar now = GregorianCalendar.getInstance();
        now.setTimeInMillis(ts);
        this.setTime(now);
        // A fresh object has no device yet, so this branch replaces any earlier record for the
        // contact in the map, emitting code 2 before the put and code 1 after it.
        if (this.device != userOrDevice) {
            instances.remove(userOrDevice);
            cache.emitCode(this, 2);
            this.device = userOrDevice;
            instances.put(this.device, this);
            cache.emitCode(this, 1);
        }
        this.setNote("");
    }

    private static HashMap<Contact, CallRecord> instances = new HashMap<Contact, CallRecord>();

    static NotifyDispatcher<CallRecord> cache = new NotifyDispatcher<CallRecord>(500L);

    public Calendar getTime() {
        return time;
    }

    public void setTime(Calendar time) {
        if (this.time != time) {
            this.time = time;
            cache.emit(this);
        }
    }

    public Contact getDevice() {
        return device;
    }

    public long getDeviceId() {
        return device == null ? -1 : device.getContactId();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        if (note == null) {
            note = "";
        }
        // Compared by reference, so a distinct String with the same text still counts as a change
        // and emits.
        if (this.note != note) {
            this.note = note;
            cache.emit(this);
        }
    }

    /**
     * A contact without a relation counts as read; otherwise the READ bit decides, so
     * RECV_PENDING_UNREAD, which lacks it, is unread.
     */
    public boolean isRead() {
        CallStatus status = device.getRelation();
        // 0x100 is the read flag of CallStatus
        return status == null || ((status.status & 0x100) == 0x100);
    }

    public void markRead() {
        // Only the unread received-pending state is moved to read; any other relation is left
        // alone and nothing is emitted.
        if (device.getRelation() == CallStatus.RECV_PENDING_UNREAD) {
            device.setRelation(CallStatus.RECV_PENDING_READ);
            cache.emit(this);
        }
    }

    public boolean isAccepted() {
        CallStatus status = device == null ? null : device.getRelation() != null ? device.getRelation() : null;
        return status != null && status.isAccepted();
    }

    public static void addCacheListener(NotifyDispatcher.ChangeListener<CallRecord> listener) {
        CallRecord.cache.addListener(listener);
    }

    public static void removeCacheListener(NotifyDispatcher.ChangeListener<CallRecord> listener) {
        CallRecord.cache.removeListener(listener);
    }

    public static Collection<CallRecord> getAll() {
        // Returns a copy, so callers can iterate it while records are added or removed.
        return new HashSet<CallRecord>(instances.values());
    }

    public static boolean hasUnread() {
        boolean result = false;
        for (CallRecord request : getAll()) {
            if (!request.isRead()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static CallRecord getOrCreate(Contact user_or_device, boolean bNew) {
        // An existing record is returned even when bNew is false. A contact without a record
        // yields a new, registered record only when bNew is set and the contact is non-null;
        // otherwise the result is null.
        return instances.containsKey(user_or_device) ? instances.get(user_or_device) :
                bNew && user_or_device != null ? new CallRecord(user_or_device) : null;
    }

    public static void clearAll() {
        instances.clear();
    }

    public static void removeRecord(CallRecord request) {
        PhoneCallDatabase.getInstance().deleteFriendshipRequest(request);
        instances.remove(request.device);
        cache.emitCode(request, 2);
    }
}
