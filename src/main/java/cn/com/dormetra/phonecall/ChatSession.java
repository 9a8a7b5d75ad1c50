package cn.com.dormetra.phonecall;

import static unnamed.Logger.debug;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import junit.framework.Assert;

import unnamed.AppContext;
import unnamed.CommonUtils;
import unnamed.NotifyDispatcher;

/**
 * 聊天会话
 */
public final class ChatSession implements Comparable {

    /**
     * Sum of unreadCount over all sessions. Only setUnread and clearAll change it.
     */
    private static int totalUnread = 0;

    static SessionEventDispatcher sessionEvents = new SessionEventDispatcher();

    /**
     * Sessions keyed by id. A session enters this map only through setId.
     */
    private static ConcurrentHashMap<Integer, ChatSession> sessions = new ConcurrentHashMap<>();

    int id = -1;
    private Group group;
    private Contact contact;
    private Contact.StringPair contactInfo;
    private String remark;
    private ChatMessage lastMessage = null;
    private int unreadCount = 0;
    /**
     * Number of stored rows with type 1000 or above. It stays null until hasHistory first counts
     * them.
     */
    Integer messageCount = null;


    @Override
    public int compareTo(Object o) {
        // Orders by last message time, not by name; see compareByName.
        return compareByName((ChatSession) o);
    }

    /**
     * 与联系人聊天
     * @param contact 联系人
     */
    private ChatSession(Contact contact) {
        this.group = null;
        this.contact = contact;
        this.contactInfo = null;
        validateState();
    }

    /**
     * 群通话
     * @param group 组
     */
    private ChatSession(Group group) {
        this.group = group;
        this.contact = null;
        this.contactInfo = null;
        validateState();
    }

    /**
     * The contact is dropped whenever a group is given, so the group wins.
     */
    private ChatSession(Group group, Contact contact, Contact.StringPair contactInfo) {
        this.group = group;
        this.contact = (group != null) ? null : contact;
        this.contactInfo = contactInfo;
        validateState();
    }

    /**
     * 创建一个聊天会话
     * @param group 组
     * @param contact 联系人
     * @param contactInfo 信息
     * @return ChatSession
     */
    public static ChatSession create(Group group, Contact contact, Contact.StringPair contactInfo) {
        return new ChatSession(group, contact, contactInfo);
    }

    @Override
    public String toString() {
        if (isGroup()) {
            return "[session@" + Integer.toHexString(this.hashCode()) + ":" + this.group + "]";
        } else if (isContact()) {
            return "[session@" + Integer.toHexString(this.hashCode()) + ":" + this.contact + "]";
        }
        return "[session@" + Integer.toHexString(this.hashCode()) + ":?]";
    }

    /**
     * Allowed states are: a contact alone; a group without contactInfo; or neither, in which case
     * contactInfo is required. A violation throws AssertionFailedError. The setters do not check.
     * The next call to isGroup, isContact, hasContactInfo or getDisplayName does.
     */
    private void validateState() {
        if (contact != null) {
            Assert.assertNull(this.group);
            Assert.assertNull(this.contactInfo);

        } else if (group != null) {
            Assert.assertNull(this.contactInfo);

        } else {
            Assert.assertNotNull(this.contactInfo);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int value) {
        // Moves the session to its new key under the cache lock. Only the first id, replacing -1,
        // emits code 1; later changes emit nothing.
        if (this.id != value) {
            synchronized (sessions) {
                sessions.remove(this.id);
                boolean isNew = this.id == -1;
                this.id = value;
                sessions.put(this.id, this);
                if (isNew) {
                    sessionEvents.emitCode(this, 1);
                }
            }
        }
    }

    public boolean isGroup() {
        validateState();
        return group != null;
    }

    public boolean isContact() {
        validateState();
        return contact != null;
    }

    public boolean hasContactInfo() {
        validateState();
        return contactInfo != null;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setContactInfo(Contact.StringPair contactInfo) {
        this.contactInfo = contactInfo;
    }

    /**
     * Returns the group id, or null for a session without a group.
     */
    public String getName() {
        return group == null ? null : group.getId();
    }

    public long getContactId() {
        // Returns the contact id, or -1 without a contact.
        return contact == null ? -1 : contact.getContactId();
    }

    public String getContactName() {
        return contactInfo == null ? null : contactInfo.first;
    }

    public String getContactAlias() {
        return contactInfo == null ? null : contactInfo.second;
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatMessage value) {
        // Emits only when the reference changes.
        if (lastMessage != value) {
            lastMessage = value;
            sessionEvents.emit(this);
        }
    }

    /**
     * 聊天消息
     * @param message 消息体
     */
    public void onMessage(ChatMessage message) {
        if (message != null) {
            // Only types 1000 and above count as history, and only once messageCount has been
            // loaded. While it is null, hasHistory counts from the database instead.
            if (message.getType() >= 1000 && messageCount != null) {
                messageCount++;
            }
            if (message.isUnread()) {
                adjustUnread(1);
            }
            sessionEvents.emitArgs(this, 201, message);
        }
    }

    /**
     * 监听通知
     * @param message 消息体
     */
    public void onNotice(ChatMessage message) {
        if (message != null) {
            sessionEvents.emitArgs(this, 207, message);
        }
    }

    /**
     * 消息状态变化
     * @param message 消息体
     * @param oldState old 状态
     * @param newState new 状态
     */
    public void onStatusChange(ChatMessage message, int oldState, int newState) {
        if (message != null) {
            // Status 11 is the one markRead treats as unread, and 12 the one it writes. Leaving 11
            // for 12 lowers the unread count and entering 11 raises it; both emit 203.
            if (oldState == 11 && newState == 12) {
                adjustUnread(-1);
                sessionEvents.emitArgs(this, 203, message);
            } else if (oldState != 11 && newState == 11) {
                adjustUnread(1);
                sessionEvents.emitArgs(this, 203, message);
            } else if (oldState == 0 && newState == 2) {
                sessionEvents.emitArgs(this, 205, message);
            } else if (oldState == 0 && newState == 1) {
                sessionEvents.emitArgs(this, 206, message);
            } else {
                sessionEvents.emitArgs(this, 209, message);
            }
        }
    }

    public boolean hasHistory() {
        // The database is queried once. Later calls use the cached count, which onMessage and
        // clearHistory keep current.
        if (messageCount != null) {
            return messageCount > 0;
        }
        PhoneCallDatabase db = PhoneCallDatabase.getInstance();
        String where = String.format("%s = ? AND %s >= ?",
                "session_id", "type");
        Cursor cursor = db.queryChatLogRows(where,
                new String[] { Integer.toString(id), Integer.toString(1000) });
        int count = cursor.getCount();
        cursor.close();
        messageCount = count;
        return messageCount > 0;
    }

    /**
     * 删除该会话所有消息
     */
    public void clearHistory() {
        String where = String.format("%s = ?", "session_id");
        PhoneCallDatabase.getInstance().deleteChatLogs(where, new String[] { Integer.toString(id) });
        sessionEvents.emitCode(this, 204);

        // The notice has type 1, below 1000, so it does not count as history and messageCount
        // stays 0.
        ChatMessage message = ChatMessage.createSent(this, 1);
        message.setContent(new ChatMessage.TextContent(AppContext.getContext().getResources().getString(R.string.mx_mhapp_have_remove_chat_recode)));
        message.save();
        setUnread(0);
        lastMessage = message;
        messageCount = 0;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String value, boolean save) {
        // Emits, and saves if asked, only when the value changes.
        if (!CommonUtils.isEqual(this.remark, value)) {
            remark = value;
            sessionEvents.emit(this);
            if (save) {
                PhoneCallDatabase.getInstance().updateSession(this);
            }
        }
    }

    public int getUnread() {
        return unreadCount;
    }

    public static int getTotalUnread() {
        return totalUnread;
    }

    public void setUnread(int value) {
        if (unreadCount != value) {
            // Adds the difference to the total, so going from 3 to 1 subtracts 2.
            totalUnread += (value - unreadCount);
            unreadCount = value;
            sessionEvents.emitCode(this, 101);
        }
    }

    private void adjustUnread(int unread) {
        // Only steps of one are allowed.
        Assert.assertTrue(unread == -1 || unread == 1);
        setUnread(unreadCount + unread);
    }

    /**
     * 标记消息为已读
     */
    public void markRead() {
        // Nothing is reported or written when the count is already 0.
        if (unreadCount != 0) {
            ChatMessage.markSessionRead(this);

            // mark as read
            String where = String.format(Locale.getDefault(), "%s = ? AND %s = %d",
                    "session_id", "status", 11);
            String[] whereArgs = { Long.toString(id) };
            ContentValues values = new ContentValues();
            values.put("status", 12);
            int affects = PhoneCallDatabase.getInstance().updateChatLogRows(where, whereArgs, values);
            if (affects > 0) {
                // Reduces the count by the rows actually updated: 5 unread with 3 rows changed
                // leaves 2.
                int unread = -affects;
                if (unread != 0) {
                    setUnread(unreadCount + unread);
                    sessionEvents.emitCode(this, 203);
                }
            }
        }
    }

    public String getDisplayName() {
        validateState();
        String name;
        if (contact != null) {
            name = contact.getDisplayName();
        } else if (group != null) {
            name = group.getDisplayName();
        } else {
            Contact.StringPair info = contactInfo;
            // Uses the alias (second) unless it is null or empty, and otherwise the name (first).
            name = info.second != null && info.second.length() > 0 ? info.second : info.first;
        }

        return name;
    }

    public int compareByName(ChatSession another) {
        // Sessions without a last message sort before those with one. Otherwise the order is
        // ascending by message time.
        if (lastMessage == null && another.lastMessage == null) {
            return 0;
        } else if (lastMessage == null) {
            return -1;
        } else if (another.lastMessage == null) {
            return 1;
        } else {
            return lastMessage.getTimestamp().compareTo(another.lastMessage.getTimestamp());
        }
    }

    public static void addListener(NotifyDispatcher.ChangeListener<ChatSession> listener) {
        sessionEvents.addListener(listener);
    }

    public static void removeListener(NotifyDispatcher.ChangeListener<ChatSession> listener) {
        sessionEvents.removeListener(listener);
    }

    public static Collection<ChatSession> getAll() {
        return sessions.values();
    }

    /**
     * 查找聊天记录
     * @param id 消息id
     * @return 聊天记录
     */
    public static ChatSession findById(int id) {
        synchronized (sessions) {
            // Returns null while the database is not ready, even if the session is cached.
            ChatSession session = !PhoneCallDatabase.isReady() ? null : sessions.get(id);
            return session;
        }
    }

    private static void saveIfNew(ChatSession session) {
        // A negative id marks a session that has not been given an id yet.
        if (session.id < 0) {
            PhoneCallDatabase.getInstance().saveSession(session);
        }
    }

    /**
     * 查询联系人聊天记录
     * @param contact 联系人
     * @param create 是否新建
     * @return 聊天记录
     */
    public static ChatSession findByContact(Contact contact, boolean create) {
        // Returns null when contact is null, when the database is not ready, or when no match
        // exists and create is false.
        if (contact != null && PhoneCallDatabase.isReady()) {
            synchronized (sessions) {
                Iterator<ChatSession> sessionIterator = sessions.values().iterator();
                while (sessionIterator.hasNext()) {
                    ChatSession session = sessionIterator.next();
                    // Matches by reference, not by equals.
                    if (session.contact == contact) {
                        if (create) {
                            saveIfNew(session);
                        }
                        return session;
                    }
                }

                if (create) {
                    ChatSession session = new ChatSession(contact);
                    PhoneCallDatabase.getInstance().saveSession(session);
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * 查询群聊记录
     * @param group 群
     * @param create 是否创建
     * @return 群聊记录
     */
    public static ChatSession findByGroup(Group group, boolean create) {
        // Same rules as findByContact, with the group matched by reference.
        if (group != null && PhoneCallDatabase.isReady()) {
            synchronized (sessions) {
                Iterator<ChatSession> sessionIterator = sessions.values().iterator();
                while (sessionIterator.hasNext()) {
                    ChatSession session = sessionIterator.next();
                    if (session.group == group) {
                        if (create) {
                            saveIfNew(session);
                        }
                        return session;
                    }
                }

                if (create) {
                    ChatSession session = new ChatSession(group);
                    PhoneCallDatabase.getInstance().saveSession(session);
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * Clears the cache and the total without emitting events. Per-session unread counts are left
     * as they are.
     */
    public static void clearAll() {
        totalUnread = 0;
        sessions.clear();
    }

    /**
     * 删除该群聊会话
     * @param session 会话
     */
    public static void delete(ChatSession session) {
        debug();

        // validate
        if (session != null) {
            // Unread is zeroed first so the total drops before removal. The removed event (code 2)
            // is emitted after the lock is released.
            synchronized (sessions) {
                // reset the unread count
                session.setUnread(0);

                // remove from database
                PhoneCallDatabase.getInstance().deleteSession(session);

                // remove from cache
                sessions.remove(session.id);
            }
            sessionEvents.emitCode(session, 2);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id only, so any two sessions still at -1 are equal.
        return o instanceof ChatSession && id == ((ChatSession) o).id;
    }

    static final class SessionEventDispatcher extends NotifyDispatcher<ChatSession> {
        SessionEventDispatcher() {
            super(200L);
        }
    }
}
