/*
 * Tracks schedules that pair a group with an originating contact and a list of call session
 * holders, each marked active or not. Live instances sit in a static registry keyed by id; setId
 * maintains it and delete removes from it. Changes are announced through a shared NotifyDispatcher
 * that listeners join with addListener. refreshState derives finished or active from whether every
 * item's contact is a member or pending member of the group, and saves the schedule when its state
 * changes.
 */
package cn.com.dormetra.phonecall;

import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;

import junit.framework.Assert;

import unnamed.CallSessionHolder;
import unnamed.CommonUtils;
import unnamed.NotifyDispatcher;

public final class CallSchedule implements Comparable {
    private int id;
    private Contact type;
    private Group account;
    private ArrayList<CallSessionHolder> items;
    private Calendar dateTime;
    private String note;
    private int state;
    private long rowId;

    /**
     * The asserts throw on null arguments, so the public constructor throws if either lookup
     * yields null. A schedule whose contact is Contact.self starts finished; all others start
     * active. An id or rowId of -1 means not yet assigned.
     */
    private CallSchedule(Group item, Contact type, ArrayList<CallSessionHolder> items) {
        Assert.assertNotNull(item);
        Assert.assertNotNull(type);
        Assert.assertNotNull(items);
        this.id = -1;
        this.account = item;
        this.type = type;
        this.items = items;
        this.dateTime = Calendar.getInstance();
        this.note = "";
        this.state = type == Contact.self ? STATE_FINISHED : STATE_ACTIVE;
        this.rowId = -1;
    }

    public CallSchedule(String accountId, long typeId, String items) {
        this(Group.findGroupById(accountId), Contact.findById(typeId), parseItems(items));
    }

    // Entries are contact ids separated by ';', a trailing 'A' marks an active entry.
    private static ArrayList<CallSessionHolder> parseItems(String s) {
        ArrayList<CallSessionHolder> result = new ArrayList<>();
        // Example: "12;34A;x" yields contact 12 inactive and contact 34 active. "x" is skipped,
        // and so is any id for which findById returns null.
        for (String id : s.split(";")) {
            if (CommonUtils.isDigitsOnly(id)) {
                Contact type = Contact.findById(Long.valueOf(id));
                if (type != null) {
                    CallSessionHolder item = new CallSessionHolder(type);
                    item.setActive(false);
                    result.add(item);
                }
            } else if (id.endsWith("A")) {
                id = id.substring(0, id.length() - 1);
                if (CommonUtils.isDigitsOnly(id)) {
                    Contact type = Contact.findById(Long.valueOf(id));
                    if (type != null) {
                        CallSessionHolder item = new CallSessionHolder(type);
                        item.setActive(true);
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }

    /**
     * Moves the registry entry from the old id to the new one. Code 1 is emitted only when the id
     * is first assigned from -1, so renumbering an existing schedule does not emit it again.
     */
    public void setId(int id) {
        if (this.id != id) {
            instances.remove(this.id);
            boolean isNew = this.id == -1;
            this.id = id;
            instances.put(id, this);
            if (isNew) {
                cache.emitCode(this, 1);
            }
        }
    }

    public Group getAccount() {
        return account;
    }

    public void setAccount(Group account) {
        this.account = account;
    }

    public String getAccountName() {
        return account == null ? "" : account.getId();
    }

    public Contact getType() {
        return type;
    }

    public void setType(Contact type) {
        this.type = type;
    }

    public long getTypeId() {
        return type == null ? -1 : type.getContactId();
    }

    public ArrayList<CallSessionHolder> getItems() {
        return items;
    }

    public void setItems(ArrayList<CallSessionHolder> items) {
        this.items = items;
    }

    /**
     * Writes the format parseItems reads, with a ';' after every entry, e.g. "12;34A;". The
     * trailing separator parses cleanly because String.split drops trailing empty strings.
     */
    public String serializeItems() {
        StringBuilder builder = new StringBuilder();
        for (CallSessionHolder item : items) {
            builder.append(item.getCallSession().getContactId());
            if (item.isActive()) {
                builder.append("A");
            }
            builder.append(";");
        }
        return builder.toString();
    }

    public void setItemsFromString(String s) {
        items = parseItems(s);
    }

    public Calendar getDateTime() {
        return dateTime;
    }

    public void setDateTime(Calendar dateTime) {
        if (this.dateTime != dateTime) {
            this.dateTime = dateTime;
            cache.emit(this);
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        if (note == null) {
            note = "";
        }
        if (this.note != note) {
            this.note = note;
            cache.emit(this);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            cache.emit(this);
            // When the state leaves active, the chat log row at rowId is marked read if it is
            // unread. The cursor is closed whether or not a row was found.
            if (!isActive()) {
                String selection = String.format("%s = ?", "id");
                String[] args = {Long.toString(rowId)};
                Cursor cursor = PhoneCallDatabase.getInstance().queryChatLogRows(selection, args);
                if (cursor.moveToFirst()) {
                    ChatMessage message = PhoneCallDatabase.getInstance().chatLogFromCursor(cursor);
                    if (message.isUnread()) {
                        message.markRead();
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Example: with items for contacts 5 and 6, if both are members or pending members the state
     * becomes finished. If 6 is neither, a finished schedule returns to active and any other state
     * is left as it is. An empty item list finishes the schedule. The database is updated only
     * when the state actually changed.
     */
    public void refreshState() {
        int oldState = this.state;
        boolean flag = false;
        for (CallSessionHolder session : items) {
            Contact contact = session.getCallSession();
            if (!account.containsMember(contact) && !account.isPendingMember(contact)) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            setState(STATE_FINISHED);
        } else if (state == STATE_FINISHED) {
            setState(STATE_ACTIVE);
        }
        if (state != oldState) {
            PhoneCallDatabase.getInstance().updateInvitation(this);
        }
    }

    public boolean isActive() {
        return state == STATE_ACTIVE;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long id) {
        rowId = id;
    }

    @Override
    public int compareTo(Object another) {
        return dateTime.compareTo(((CallSchedule)another).dateTime);
    }

    public static void addListener(NotifyDispatcher.ChangeListener<CallSchedule> listener) {
        cache.addListener(listener);
    }

    public static void removeListener(NotifyDispatcher.ChangeListener<CallSchedule> listener) {
        cache.removeListener(listener);
    }

    public static ArrayList<CallSchedule> findByAccount(final Group account, CommonUtils.Predicate<CallSchedule> predicate) {
        ArrayList<CallSchedule> result = new ArrayList<>();
        // Iterates a clone, so registry changes made while the predicate runs do not disturb the
        // loop. The account is matched by identity, and a null predicate accepts every match.
        SparseArray<CallSchedule> snapshot = instances.clone();
        for (int i = 0; i < snapshot.size(); ++i) {
            CallSchedule invitation = snapshot.valueAt(i);
            if (invitation.account == account) {
                if (predicate == null || predicate.test(invitation)) {
                    result.add(invitation);
                }
            }
        }
        return result;
    }

    public static ArrayList<CallSchedule> queryByAccount(Group account, final boolean pending) {
        return findByAccount(account, new CommonUtils.Predicate<CallSchedule>() {
            @Override
            public boolean test(CallSchedule item) {
                // Schedules whose items are all active, including those with no items, are
                // excluded without a refresh.
                boolean itemsJoined = true;
                for (CallSessionHolder session : item.getItems()) {
                    itemsJoined = itemsJoined && session.isActive();
                }
                if (!itemsJoined) {
                    // Called for its side effects: it may change the state, emit to listeners and
                    // save to the database before the state is tested.
                    item.refreshState();
                    return pending ? !item.isFinished() : item.isActive();
                }
                return false;
            }
        });
    }

    public static CallSchedule getById(int id) {
        return instances.get(id);
    }

    public static void clearAll() {
        instances.clear();
    }

    /**
     * Deletes from the database first, then drops the registry entry and emits code 2 to
     * listeners.
     */
    public static void delete(CallSchedule invitation) {
        PhoneCallDatabase.getInstance().deleteInvitation(invitation);
        instances.remove(invitation.id);
        cache.emitCode(invitation, 2);
    }

    /**
     * The new schedule is not put in the registry here; that happens only when setId assigns it an
     * id. The join request message is built before the schedule is saved.
     */
    public static void create(Group account, Contact type, ArrayList<CallSessionHolder> items) {
        CallSchedule invitation = new CallSchedule(account, type, items);
        ChatMessage message = ChatMessage.createJoinRequest(invitation);
        PhoneCallDatabase.getInstance().saveInvitation(invitation);
        PhoneCallDatabase.getInstance().updateChatLog(message);
    }

    /**
     * Shared notifier for all schedules: the setters emit on it, and addListener and
     * removeListener manage its listeners.
     */
    static NotifyDispatcher<CallSchedule> cache = new NotifyDispatcher<>(500L);
    private static SparseArray<CallSchedule> instances = new SparseArray<>();

    public final static int STATE_ACTIVE = 1;
    public final static int STATE_FINISHED = 2;
}
