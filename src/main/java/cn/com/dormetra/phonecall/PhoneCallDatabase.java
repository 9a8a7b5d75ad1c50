/*
 * Keeps one SQLite database per logged-in account holding contacts, groups and their members, chat
 * sessions, chat logs, group invitations, friendship requests, key/value settings and polls, and
 * rebuilds the in-memory model objects from it. loadCache clears every model cache through
 * shutdown, opens the helper for the current account, reads the tables in dependency order, then
 * opens dbReady and posts a FixedToggle(true) event. Save, update and delete calls do not write at
 * once: they append a PendingOp to pendingOps, and flush applies the whole queue in one
 * transaction. Chat log and poll reads flush first so they see queued writes. A single
 * ReentrantLock guards the queue, the flush timer and each direct database call. Session, chat
 * log, invitation and poll ids come from counters seeded by onOpen and incremented by the save
 * methods.
 */
package cn.com.dormetra.phonecall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.ConditionVariable;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.CursorUtils;
import unnamed.Defaults;
import unnamed.EnvironmentUtil;
import unnamed.FixedToggle;
import unnamed.LoginKeys;
import unnamed.Logger;
import unnamed.ServiceHolder;
import unnamed.StringUtils;

/**
 * Singleton SQLiteOpenHelper at schema version 20: a new file gets onCreate, an older one gets
 * onUpgrade, and every open seeds the id counters in onOpen.
 */
public final class PhoneCallDatabase extends SQLiteOpenHelper
{
    /**
     * Created lazily by getInstance and closed and cleared by shutdown, so the next getInstance
     * opens the file named for whichever account is logged in at that moment.
     */
    private static PhoneCallDatabase instance;

    /**
     * Closed by shutdown and opened only at the very end of loadCache, so a thread calling block()
     * on it waits until the caches are rebuilt from the database.
     */
    public static ConditionVariable dbReady = new ConditionVariable(false);
    /**
     * Set true by loadCache before it opens the helper; while false, resolveDbName returns the
     * name "null" instead of an account-specific file.
     */
    private static boolean initialized = false;

    /**
     * Synchronized on the class like loadCache, which sets the flag at its start and holds the
     * lock until it finishes, so a caller blocks during a load and sees true only once the load is
     * over.
     */
    public static synchronized boolean isReady()
    {
        return initialized;
    }

    /**
     * Clears the model caches before closing the helper, then marks the database not ready, posts
     * FixedToggle(false) and closes dbReady so that waiters block until the next loadCache.
     */
    public static synchronized void shutdown() {
        Logger.info();
        CallSchedule.clearAll();
        CallRecord.clearAll();
        ChatMessage.clearCache();
        ChatSession.clearAll();
        Group.clearAll();
        Contact.reset();
        if (instance != null)
        {
            // close() is overridden to flush first, so writes still queued are applied before the
            // connection goes away.
            instance.close();
            instance = null;
        }
        initialized = false;
        ServiceHolder.getInstance();
        ServiceHolder.getEventBus().post(new FixedToggle(false));
        // Resetting the condition makes later block() calls wait again until loadCache opens it.
        dbReady.close();
    }

    /**
     * Rebuilds every cache from scratch: shutdown first, then contacts, groups with their members,
     * invitations, sessions with their newest message and unread count, and finally friendship
     * requests. Contacts load first because group members, sessions and requests look their
     * contacts up by id in the cache, and sessions also need the groups loaded before them.
     */
    public static synchronized void loadCache() {
        Logger.info();
        shutdown();
        // Must come before getInstance, otherwise resolveDbName would see the flag false and open
        // the file named "null".
        initialized = true;
        PhoneCallDatabase db = PhoneCallDatabase.getInstance();
        // Null columns, selection and order read every column of every contact row in storage
        // order.
        Cursor cursor = db.queryTable(TABLName_CONTACT, null, null, null);
        try {
            while (cursor.moveToNext())
            {
                if ((cursor == null) || (cursor.isAfterLast())) {
                    Logger.warn("invalid cursor, return null");
                    continue;
                }

                Contact contact;
                long id = CursorUtils.getLong(cursor, ContactColumn_ID);
                int contactType = CursorUtils.getInt(cursor, ContactColumn_TYPE, Contact.TYPE_PERSON);
                // Rows with a negative id are logged and skipped, so they never reach the contact
                // cache.
                if (id < 0L) {
                    Logger.warn("invalid id, return null",id);
                    continue;
                }

                // The row whose id equals the stored myself_id setting is bound to the shared
                // Contact.self object rather than a new contact. getMyselfId queries the settings
                // table on every row and returns -1 when unset, which can never match here because
                // negative ids were skipped above.
                if (id == db.getMyselfId()) {
                    contact = Contact.self;
                    contact.setContactId(id);
                } else if (id == Long.MAX_VALUE) {
                    continue;
                } else {
                    // An already cached contact keeps its identity and only has its type
                    // refreshed, so references held elsewhere stay valid.
                    if (Contact.findById(id) != null) {
                        contact = Contact.findById(id);
                        contact.setContactType(contactType);
                    } else
                        contact = Contact.findOrCreate(id, contactType, false);
                }
                // Column names and setters differ: sign feeds setBio, profession setNote,
                // serverVerFlag setExtraInfo, boxAdmin setOwnerId, boxSN setAliasName, boxModel
                // setDescription and organization setSourceTag. contactValues writes the same
                // pairs back, so the two must change together.
                contact.setLocalName(CursorUtils.getString(cursor,ContactColumn_REAL_NAME));
                contact.setProfileName(CursorUtils.getString(cursor,ContactColumn_NICKNAME));
                contact.setGender(CursorUtils.getInt(cursor,ContactColumn_GENDER, -1));
                contact.setPhoneNumber(CursorUtils.getString(cursor,ContactColumn_PHONE_NUMBER));
                contact.setRemarkName(CursorUtils.getString(cursor,ContactColumn_REMARK_NAME));
                contact.setBio(CursorUtils.getString(cursor,ContactColumn_BIO));
                contact.setNote(CursorUtils.getString(cursor,ContactColumn_NOTE));
                contact.setStarred(CursorUtils.getBoolean(cursor,ContactColumn_STARRED));
                contact.setRelationStatus(CursorUtils.getInt(cursor,ContactColumn_RELATION,0));
                contact.setExtraInfo(CursorUtils.getString(cursor,ContactColumn_INFO));
                contact.setOwnerId(CursorUtils.getLong(cursor,ContactColumn_OWNER_ID));
                contact.parseBoxUsers(CursorUtils.getString(cursor,ContactColumn_BOX_USERS));
                contact.setAliasName(CursorUtils.getString(cursor,ContactColumn_BOX_ID));
                contact.setDescription(CursorUtils.getString(cursor,ContactColumn_BOX_DESC));
                contact.setSourceTag(CursorUtils.getString(cursor,ContactColumn_ORGANIZATION));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Each group row updates a cached Group found by id, or creates one, and then its member
        // rows are read with a second cursor while the group cursor is still open.
        PhoneCallDatabase db_group = PhoneCallDatabase.getInstance();
        cursor = db_group.queryTable(TABLName_GROUP, null, null, null);
        try
        {
            while (cursor.moveToNext()) {
                Group group = null;
                if ((cursor == null) || (cursor.isAfterLast())) {
                    Logger.warn("invalid cursor, return null");
                } else {
                    String id = CursorUtils.getString(cursor, getColumnId());
                    String name = CursorUtils.getString(cursor, GroupColumn_NAME);
                    group = Group.findGroupById(id);
                    if (group != null) {
                        group.setName(name);
                    } else {
                        group = new Group(id, name);
                    }
                    group.setOwnerById(CursorUtils.getLong(cursor, GroupColumn_OWNER));
                    group.setFlags(CursorUtils.getInt(cursor, getColumnFlags(), 0));
                    group.setFavourite(CursorUtils.getBoolean(cursor, getColumnFavourite()));
                    group.setChatid(CursorUtils.getString(cursor, getColumnChatid()));
                    group.setOpenid(CursorUtils.getString(cursor, getColumnOpenid()),false);
                    group.setShareId(CursorUtils.getString(cursor, getColumnShareid()));
                    // A NULL member count reads as -1 and a NULL invitee count as 0, the defaults
                    // passed to getInt.
                    group.setMembersServerCount(CursorUtils.getInt(cursor, getColumnMemberCount(), -1));
                    group.setInviteesServerCount(CursorUtils.getInt(cursor, getColumnInviteeCount(), 0));
                    group.setMembersServerVersionFlag(CursorUtils.getString(cursor, getColumnVerFlag()));
                    group.setMainClassID(CursorUtils.getString(cursor, getColumnMainClass()));
                    group.setMainLecturID(CursorUtils.getString(cursor, getColumnMainLectur()));
                }

                PhoneCallDatabase db_groupMem = db_group;
                if (db_groupMem == null)
                    db_groupMem = getInstance();

                // One query per group, filtered on group_id; the unique index on group_id and
                // contact_id keeps this lookup indexed.
                Cursor cursor2 = db_groupMem.queryTable(TABLName_GROUP_MEMBER,
                        getColumnGroupId() + " = ?",
                        new String[] { group.getId() },
                        null);

                try
                {
                    while (cursor2.moveToNext()) {
                        Assert.assertTrue(
                                (cursor2 != null) && (!cursor2.isAfterLast()));
                        Contact c = null;
                        long contact_id = CursorUtils.getLong(cursor2, getColumnContactId());
                        String nickname = CursorUtils.getString(cursor2, getColumnNickname());
                        String remark = CursorUtils.getString(cursor2, getColumnRemark());
                        boolean attacher = CursorUtils.getBoolean(cursor2, getColumnAttacher());
                        // Member rows whose contact is not in the cache, for example one skipped
                        // above, are dropped instead of creating a contact.
                        c = Contact.findById(contact_id);
                        if (c == null)
                            continue;
                        // A NULL nickname marks a pending member, matching groupMemberValues,
                        // which writes NULL nickname, remark and attacher for anyone not yet a
                        // confirmed member.
                        if (nickname == null)
                            group.addPendingMember(c);
                        else
                            group.addMember(c, nickname, remark, attacher);
                    }
                } finally {
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Each invitation row goes through invitationFromCursor, which reuses a cached
        // CallSchedule with the same id or builds a new one.
        cursor = getInstance().queryTable(TABLName_GROUP_INVITE, null, null, null);
        try {
            while (cursor.moveToNext()) {
                invitationFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        PhoneCallDatabase db_sess = getInstance();
        cursor = db_sess.queryTable(TABLName_SESSION, null, null, null);
        try {
            // Sessions that fail to load are collected and deleted after the loop rather than
            // during it; deleteSessionById only queues the deletes, so they reach the file at the
            // next flush.
            ArrayList<Integer> invalid = new ArrayList();
            while (cursor.moveToNext()) {
                ChatSession session = sessionFromCursor(cursor);
                if (session == null) {
                    // sessionFromCursor returns null when it caught an AssertionFailedError; the
                    // id defaults to -1 when the column is NULL.
                    int sessionid = CursorUtils.getInt(cursor, SessionColumn_ID, -1);
                    Logger.errorFormat("invalid session: %d", sessionid);
                    invalid.add(sessionid);
                } else {
                    // With no timestamp or id bound and a limit of 1, queryChatLogs returns only
                    // the newest log, ordered by timestamp then id, both descending.
                    ArrayList<ChatMessage> logs = queryChatLogs(session, null, 0L, 1);
                    if ((logs != null) && (logs.size() > 0)) {
                        session.setLastMessage(logs.get(0));
                    }
                    // The format yields "session_id = ? AND status = 11", so the count covers this
                    // session's logs whose status is 11; the session id is still bound as an
                    // argument.
                    Cursor c = db_sess.getReadableDatabase().query(TABLName_CHATLOG, new String[] { "count(*)" }, String.format("%s = ? AND %s = %d", new Object[] { getColumnSessionId(), getColumnStatus(), Integer.valueOf(11) }), new String[] { Integer.toString(session.id) }, null, null, null);
                    try
                    {
                        // A count(*) query always yields exactly one row, so moveToNext succeeds
                        // even when the count is zero.
                        c.moveToNext();
                        session.setUnread(c.getInt(0));
                    }
                    finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }
            for (Integer id : invalid) {
                db_sess.deleteSessionById(id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Friendship requests go last because each one resolves its contact from the cache filled
        // above.
        loadFriendshipRequests();

        // Reached only when every step above succeeded; an exception leaves dbReady closed and
        // posts no ready event.
        dbReady.open();
        ServiceHolder.getInstance();
        ServiceHolder.getEventBus().post(new FixedToggle(true));
    }

    /**
     * Flushes so that queued inserts are counted, then reports whether any chat log has its ex0
     * column equal to id. Only the row count is used; the rows are not read.
     */
    public final boolean hasChatLog(long id)
    {
        flush();

        String selection = String.format("%s = ?", new Object[] { getColumnEx0() });
        String[] selectionArgs = { Long.toString(id) };
        Cursor cursor = getInstance().queryChatLogTable(selection, selectionArgs, null);
        int n = cursor.getCount();
        cursor.close();
        return n > 0;
    }

    /**
     * Returns one page of at most 20 logs for the session, newest first, older than the given
     * bounds; pass null and 0 for the newest page.
     */
    public static ArrayList<ChatMessage> loadChatLogs(ChatSession session, Calendar timestamp_max, long id_max)
    {
        getInstance().flush();
        return queryChatLogs(session, timestamp_max, id_max, 20);
    }

    /**
     * Builds the WHERE clause step by step. Example: session 5, a timestamp bound and id_max 100
     * give "session_id = ? AND timestamp <= ? AND id < ?" with arguments "5", the bound in seconds
     * and "100". Returns null only for a null session and an empty list when nothing matches.
     */
    private static ArrayList<ChatMessage> queryChatLogs(ChatSession session, Calendar timestamp_max, long id_max, int limit)
    {
        ArrayList<ChatMessage> list;
        if (session == null) {
            Logger.error("session is null in retrieveChatLogFromDb");
            list = null;
        } else {
            PhoneCallDatabase db = getInstance();
            String selection = String.format("%s = ?", new Object[] { getColumnSessionId() });
            ArrayList selectionArgs = new ArrayList();
            selectionArgs.add(Integer.toString(session.id));
            if (timestamp_max != null) {
                selection = selection + String.format(" AND %s <= ?", new Object[] { getColumnTimestamp() });
                // Timestamps are stored in whole seconds, matching chatLogValues; a bound of 90500
                // ms becomes 90, which also matches logs from later in that same second.
                selectionArgs.add(Long.toString(timestamp_max.getTimeInMillis() / 1000L));
            }
            // A value of 0 or less means no id bound; the strict "<" lets a caller page past the
            // last id it already holds when several logs share one timestamp.
            if (id_max > 0L) {
                selection = selection + String.format(" AND %s < ?", new Object[] { getColumnId() });
                selectionArgs.add(Long.toString(id_max));
            }

            // The SQL has no LIMIT clause; the loop below stops after limit rows.
            Cursor cr = db.queryChatLogTable(selection,(String[]) selectionArgs.toArray(new String[0]), String.format("%s desc, %s desc", new Object[] { getColumnTimestamp(), getColumnId() }));

            list = new ArrayList();
            // A limit of 0 returns an empty list without reading any row.
            while ((limit > 0) && (cr.moveToNext()))
            {
                ChatMessage m = chatLogFromCursor(cr);
                list.add(m);
                limit--;
            }
            cr.close();
        }
        return list;
    }

    /**
     * Turns each row of the friendship request table into a CallRecord through
     * friendshipFromCursor.
     */
    private static void loadFriendshipRequests() {
        Cursor cursor = getInstance().queryTable(TABLName_FRIEND, null, null, null);
        try
        {
            while (cursor.moveToNext())
                friendshipFromCursor(cursor);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Passes schema version 20 to the helper and opens the database immediately, so onCreate or
     * onUpgrade and then onOpen run inside this constructor.
     */
    private PhoneCallDatabase(Context context)
    {
        super(context, resolveDbName(), null, 20);
        getWritableDatabase().execSQL("PRAGMA foreign_keys=ON");
    }

    /**
     * Returns "null" before loadCache has set initialized; otherwise it builds the file name from
     * the logged-in user key and chooses between a name with and without the prefix.
     */
    private static String resolveDbName()
    {
        String dbName;
        if (!initialized) {
            Logger.warn("null");
            dbName = "null";
        } else {
            String myself = LoginKeys.getInstance().userKey.get();
            if ((Defaults.isEnabled()) && (StringUtils.isEmpty(myself)))
                myself = AppContext.getDefaultAccount();
            Log.d("getDbName", myself);
            // An empty key fails this assertion, so no database is opened without an account.
            Assert.assertTrue(myself.length() > 0);
            // Example: if the prefix is P and the key is P123, the name built from 123 is used
            // when that file already exists, and otherwise the name built from P123.
            String prefix = AppSettings.getInstance().toInternationalNumber("86", true);

            // Prefer an existing database named without the country prefix
            if (myself.startsWith(prefix)) {
                dbName = buildDbName(myself.substring(prefix.length()));

                // getDatabasePath resolves the name inside the app's database directory, the same
                // place the helper creates its file.
                if (AppContext.getContext().getDatabasePath(dbName).exists()) {
                    Logger.debug(new Object[] { dbName });
                } else {
                    dbName = buildDbName(myself);
                    Logger.debug(new Object[] { dbName });
                }
            } else {
                dbName = buildDbName(myself);
                Logger.debug(new Object[] { dbName });
            }
        }
        return dbName;
    }

    private PhoneCallDatabase() {
        this(CommonUtils.getContext());
    }

    /**
     * Synchronized, so concurrent first calls create a single helper; it opens the file named for
     * the account logged in at the first call after shutdown.
     */
    public static synchronized PhoneCallDatabase getInstance()
    {
        if (instance == null) {
            instance = new PhoneCallDatabase();
        }
        return instance;
    }

    @Override
    public final void close()
    {
        flush();
        super.close();
    }

    @Override
    protected final void finalize() throws Throwable
    {
        close();
        super.finalize();
    }

    /**
     * Only the file suffix depends on the environment: "dev" gives ".dev.db", "test" gives
     * ".test.db", and "public" or any other value gives plain ".db". For example, user 123 under
     * "test" gets a name ending in "_123.test.db".
     */
    private static String buildDbName(String user) {
        String name;
        switch (EnvironmentUtil.getEnvironment()) {

            case "dev":
                name = String.format("mingxin_%s.dev.db", user);

                break;
            case "test":
                name = String.format("mingxin_%s.test.db", user);
                break;
            case "public":
            default:
                name = String.format("mingxin_%s.db", user);
        }

        return name;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Logger.info("CREATE TABLE TBL_CONTACT(id INTEGER primary key, type INTEGER, realname TEXT, nickname TEXT, gender INTEGER, tel TEXT, remark TEXT, sign TEXT, profession TEXT, favourite BOOL, friendshipStatus INTEGER, serverVerFlag TEXT, sipAccounts TEXT, boxAdmin INTEGER, boxUsers TEXT, boxSN TEXT, boxModel TEXT, organization TEXT);");
        db.execSQL("CREATE TABLE TBL_CONTACT(id INTEGER primary key, type INTEGER, realname TEXT, nickname TEXT, gender INTEGER, tel TEXT, remark TEXT, sign TEXT, profession TEXT, favourite BOOL, friendshipStatus INTEGER, serverVerFlag TEXT, sipAccounts TEXT, boxAdmin INTEGER, boxUsers TEXT, boxSN TEXT, boxModel TEXT, organization TEXT);");

        Logger.info("CREATE TABLE TBL_GROUP(id TEXT primary key, name TEXT, owner INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, flags INTEGER, dnd BOOL, favourite BOOL, chatid TEXT, openid TEXT, shareid TEXT, membersCount INTEGER, inviteesCount INTEGER, membersServerVerFlag TEXT,mainclassid TEXT,mainlecturid TEXT);");
        db.execSQL("CREATE TABLE TBL_GROUP(id TEXT primary key, name TEXT, owner INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, flags INTEGER, dnd BOOL, favourite BOOL, chatid TEXT, openid TEXT, shareid TEXT, membersCount INTEGER, inviteesCount INTEGER, membersServerVerFlag TEXT,mainclassid TEXT,mainlecturid TEXT);");

        Logger.info("CREATE TABLE TBL_GROUP_MEMBER(group_id TEXT REFERENCES TBL_GROUP(id) ON DELETE CASCADE ON UPDATE CASCADE, contact_id INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, nickname TEXT, remark TEXT, attacher INTEGER);");
        db.execSQL("CREATE TABLE TBL_GROUP_MEMBER(group_id TEXT REFERENCES TBL_GROUP(id) ON DELETE CASCADE ON UPDATE CASCADE, contact_id INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, nickname TEXT, remark TEXT, attacher INTEGER);");
        // A unique index on group_id and contact_id allows one row per contact per group; a second
        // plain insert of the same pair fails at the database.
        createIndexOn(db, "", TABLName_GROUP_MEMBER, new String[] { getColumnGroupId(), getColumnContactId() }, true);

        createSessionTable(db);
        createChatLogTable(db);

        Logger.info("CREATE TABLE TABLE_FRIENDSHIP_REQUEST(contact_id INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, timestamp INTEGER, comment TEXT, primary key(contact_id));");
        db.execSQL("CREATE TABLE TABLE_FRIENDSHIP_REQUEST(contact_id INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, timestamp INTEGER, comment TEXT, primary key(contact_id));");

        createInvitationTable(db);
        createSettingsTable(db);
        createPollTable(db);

        // db.insert reports a failed insert by returning -1 rather than throwing, and the result
        // is not checked here.
        db.insert(TABLName_CONTACT, null, contactValues(Contact.self, true));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Logger.error("%d -> %d", oldVersion, newVersion);

        if ((oldVersion < 19) && (Defaults.isEnabled()) && (AppContext.isResetRequired())) {
            Context context = AppContext.getContext();
            // Only files directly inside the directory are removed; see clearDirectory.
            clearDirectory(new File("/data/data/" + context.getPackageName() + "/databases"));
        } else {
            // Each case falls through so that all later migrations are applied too
            switch (oldVersion) {
                case 1:
                    Logger.info("ALTER TABLE TBL_GROUP ADD chatid TEXT;");
                    db.execSQL("ALTER TABLE TBL_GROUP ADD chatid TEXT;");
                case 2:
                    createInvitationTable(db);
                case 3:
                    // The guard is needed because a database coming from version 1 or 2 just had
                    // the invitation table created in case 2 with chatlog_id already present, and
                    // adding the column again would fail.
                    if (oldVersion == 3) {
                        Logger.info("ALTER TABLE TBL_GROUP_INVITE_APPLICATION ADD chatlog_id INTEGER REFERENCES TBL_CHAT_LOG(id) ON DELETE CASCADE ON UPDATE CASCADE;");
                        db.execSQL("ALTER TABLE TBL_GROUP_INVITE_APPLICATION ADD chatlog_id INTEGER REFERENCES TBL_CHAT_LOG(id) ON DELETE CASCADE ON UPDATE CASCADE;");
                    }
                case 4:
                    Logger.info("ALTER TABLE TBL_CONTACT ADD boxAdmin INTEGER;");
                    db.execSQL("ALTER TABLE TBL_CONTACT ADD boxAdmin INTEGER;");
                    Logger.info("ALTER TABLE TBL_CONTACT ADD boxUsers TEXT;");
                    db.execSQL("ALTER TABLE TBL_CONTACT ADD boxUsers TEXT;");
                case 5:
                    createSettingsTable(db);
                case 6:
                    Logger.info("ALTER TABLE TBL_SESSION ADD draft TEXT;");
                    db.execSQL("ALTER TABLE TBL_SESSION ADD draft TEXT;");
                case 7:
                    Logger.info("ALTER TABLE TBL_GROUP_MEMBER ADD remark TEXT;");
                    db.execSQL("ALTER TABLE TBL_GROUP_MEMBER ADD remark TEXT;");
                // Version 8 needs no step of its own and continues into the version 9 step.
                case 8:
                case 9:
                    Logger.info("ALTER TABLE TBL_CHAT_LOG ADD ex0 INTEGER;");
                    db.execSQL("ALTER TABLE TBL_CHAT_LOG ADD ex0 INTEGER;");
                    Logger.info("ALTER TABLE TBL_CHAT_LOG ADD ex1 INTEGER;");
                    db.execSQL("ALTER TABLE TBL_CHAT_LOG ADD ex1 INTEGER;");
                    Logger.info("ALTER TABLE TBL_CHAT_LOG ADD ex2 INTEGER;");
                    db.execSQL("ALTER TABLE TBL_CHAT_LOG ADD ex2 INTEGER;");
                    Logger.info("ALTER TABLE TBL_CHAT_LOG ADD ex3 INTEGER;");
                    db.execSQL("ALTER TABLE TBL_CHAT_LOG ADD ex3 INTEGER;");
                case 10:
                    Logger.info("ALTER TABLE TBL_CONTACT ADD boxSN TEXT;");
                    db.execSQL("ALTER TABLE TBL_CONTACT ADD boxSN TEXT;");
                case 11:
                    Logger.info("ALTER TABLE TBL_CONTACT ADD boxModel TEXT;");
                    db.execSQL("ALTER TABLE TBL_CONTACT ADD boxModel TEXT;");
                case 12:
                    Logger.info("ALTER TABLE TBL_GROUP ADD openid TEXT;");
                    db.execSQL("ALTER TABLE TBL_GROUP ADD openid TEXT;");
                    Logger.info("ALTER TABLE TBL_GROUP_MEMBER ADD attacher INTEGER;");
                    db.execSQL("ALTER TABLE TBL_GROUP_MEMBER ADD attacher INTEGER;");
                case 13:
                    Logger.info("ALTER TABLE TBL_CONTACT ADD organization TEXT;");
                    db.execSQL("ALTER TABLE TBL_CONTACT ADD organization TEXT;");
                case 14:
                    // Foreign keys are switched off so that renaming and dropping tables
                    // referenced by other tables does not cascade deletes into their rows.
                    db.execSQL("PRAGMA foreign_keys=OFF");

                    // The three tables are recreated from the current CREATE statements so their
                    // definitions, including foreign keys, match onCreate.
                    rebuildTable(db, TABLName_CHATLOG, new Runnable() {
                        @Override
                        public final void run() {
                            PhoneCallDatabase.createChatLogTable(db);
                        }
                    });
                    rebuildTable(db, TABLName_SESSION, new Runnable() {
                        @Override
                        public final void run() {
                            PhoneCallDatabase.createSessionTable(db);
                        }
                    });
                    rebuildTable(db, TABLName_GROUP_INVITE, new Runnable() {
                        @Override
                        public final void run() {
                            PhoneCallDatabase.createInvitationTable(db);
                        }
                    });
                    db.execSQL("PRAGMA foreign_keys=ON");
                case 15:
                    Logger.info("ALTER TABLE TBL_CONTACT ADD serverVerFlag TEXT;");
                    db.execSQL("ALTER TABLE TBL_CONTACT ADD serverVerFlag TEXT;");

                    Logger.info("ALTER TABLE TBL_GROUP ADD shareid TEXT;");
                    db.execSQL("ALTER TABLE TBL_GROUP ADD shareid TEXT;");
                    Logger.info("ALTER TABLE TBL_GROUP ADD membersCount INTEGER;");
                    db.execSQL("ALTER TABLE TBL_GROUP ADD membersCount INTEGER;");
                    Logger.info("ALTER TABLE TBL_GROUP ADD inviteesCount INTEGER;");
                    db.execSQL("ALTER TABLE TBL_GROUP ADD inviteesCount INTEGER;");
                    Logger.info("ALTER TABLE TBL_GROUP ADD membersServerVerFlag TEXT;");
                    db.execSQL("ALTER TABLE TBL_GROUP ADD membersServerVerFlag TEXT;");
                case 16:
                    Logger.info("ALTER TABLE TBL_GROUP ADD mainclassid TEXT;");
                    db.execSQL("ALTER TABLE TBL_GROUP ADD mainclassid TEXT;");
                    Logger.info("ALTER TABLE TBL_GROUP ADD mainlecturid TEXT;");
                    db.execSQL("ALTER TABLE TBL_GROUP ADD mainlecturid TEXT;");
                case 17:
                case 18:
                case 19:
                    // A database that already has the profession column makes ALTER TABLE throw;
                    // catching it here lets the upgrade continue and still create the poll table.
                    try
                    {
                        Logger.info("ALTER TABLE TBL_CONTACT ADD profession TEXT;");
                        db.execSQL("ALTER TABLE TBL_CONTACT ADD profession TEXT;");
                    } catch (SQLiteException e) {
                        Logger.error(null, e);
                    }

                    // createPollTable uses IF NOT EXISTS, so running it against a file that
                    // already has the poll table does not fail.
                    createPollTable(db);

                    break;
                // Returns early, so the final "Upgrade done." line below is not logged twice.
                case 999:
                    Logger.error("Upgrade done.");
                    return;
                default:
                    // Any old version not listed above reaches this check, and no schema change is
                    // made.
                    CommonUtils.check(false, "upgrade path missed!");
                    return;
            }
            Logger.error("Upgrade done.");
        }
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        maxSessionId = queryMaxId(db, TABLName_SESSION, getColumnMaxId(), maxSessionId);
        maxChatLogId = queryMaxId(db, TABLName_CHATLOG, getColumnMaxId(), maxChatLogId);
        maxInvitationId = queryMaxId(db, TABLName_GROUP_INVITE, getColumnMaxId(), maxInvitationId);
        // Polls use their own key column, so the aggregate is built from groupPollId instead of
        // id.
        maxPollId = queryMaxId(db, TABLName_GROUP_POLL, "max(" + getColumnGroupPollId() + ")", maxPollId);
    }

    /**
     * The session table plus single-column indexes on group_id, contact_id and stranger_sipnumber.
     */
    private static void createSessionTable(SQLiteDatabase db) {
        Logger.info("CREATE TABLE TBL_SESSION(id INTEGER primary key, group_id TEXT REFERENCES TBL_GROUP(id) ON DELETE CASCADE ON UPDATE CASCADE, contact_id INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, stranger_sipnumber TEXT, stranger_nickname TEXT, draft TEXT);");
        db.execSQL("CREATE TABLE TBL_SESSION(id INTEGER primary key, group_id TEXT REFERENCES TBL_GROUP(id) ON DELETE CASCADE ON UPDATE CASCADE, contact_id INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, stranger_sipnumber TEXT, stranger_nickname TEXT, draft TEXT);");
        createIndex(db, TABLName_SESSION, getColumnGroupId());
        createIndex(db, TABLName_SESSION, getColumnContactId());
        createIndex(db, TABLName_SESSION, SessionColumn_STRANGER);
    }

    /**
     * Chat logs cascade away with their session, but sender_id has no ON DELETE clause, so with
     * foreign keys on, deleting a contact that sent logs fails.
     */
    private static void createChatLogTable(SQLiteDatabase db) {
        Logger.info("CREATE TABLE TBL_CHAT_LOG(id INTEGER primary key, session_id INTEGER REFERENCES TBL_SESSION(id) ON DELETE CASCADE ON UPDATE CASCADE, timestamp INTEGER, sender_id INTEGER REFERENCES TBL_CONTACT(id), type INTEGER, content BLOB, status INTEGER, ex0 INTEGER, ex1 INTEGER, ex2 INTEGER, ex3 INTEGER);");
        db.execSQL("CREATE TABLE TBL_CHAT_LOG(id INTEGER primary key, session_id INTEGER REFERENCES TBL_SESSION(id) ON DELETE CASCADE ON UPDATE CASCADE, timestamp INTEGER, sender_id INTEGER REFERENCES TBL_CONTACT(id), type INTEGER, content BLOB, status INTEGER, ex0 INTEGER, ex1 INTEGER, ex2 INTEGER, ex3 INTEGER);");

        createIndex(db, TABLName_CHATLOG, getColumnSessionId());
        createIndex(db, TABLName_CHATLOG, getColumnSenderId());
        createIndex(db, TABLName_CHATLOG, getColumnTimestamp());
    }

    /**
     * Invitations cascade away with their group, inviter or linked chat log; only group_id and
     * inviter are indexed.
     */
    private static void createInvitationTable(SQLiteDatabase db) {
        Logger.info(new Object[] { "CREATE TABLE TBL_GROUP_INVITE_APPLICATION(id INTEGER primary key, group_id TEXT REFERENCES TBL_GROUP(id) ON DELETE CASCADE ON UPDATE CASCADE, inviter INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, invitees TEXT, timestamp INTEGER, comment TEXT, status INTEGER, chatlog_id INTEGER REFERENCES TBL_CHAT_LOG(id) ON DELETE CASCADE ON UPDATE CASCADE);" });
        db.execSQL("CREATE TABLE TBL_GROUP_INVITE_APPLICATION(id INTEGER primary key, group_id TEXT REFERENCES TBL_GROUP(id) ON DELETE CASCADE ON UPDATE CASCADE, inviter INTEGER REFERENCES TBL_CONTACT(id) ON DELETE CASCADE ON UPDATE CASCADE, invitees TEXT, timestamp INTEGER, comment TEXT, status INTEGER, chatlog_id INTEGER REFERENCES TBL_CHAT_LOG(id) ON DELETE CASCADE ON UPDATE CASCADE);");

        createIndex(db, TABLName_GROUP_INVITE, getColumnGroupId());
        createIndex(db, TABLName_GROUP_INVITE, getColumnInviter());
    }

    /**
     * setting is the primary key, so insertReplacing in setSetting overwrites an existing value
     * instead of adding a second row.
     */
    private static void createSettingsTable(SQLiteDatabase db) {
        Logger.info("CREATE TABLE TABLE_SETTINGS(setting TEXT primary key, value TEXT);");
        db.execSQL("CREATE TABLE TABLE_SETTINGS(setting TEXT primary key, value TEXT);");
    }

    /**
     * Unlike the other CREATE statements this one uses IF NOT EXISTS, so both onCreate and the
     * upgrade path can call it.
     */
    private static void createPollTable(SQLiteDatabase db) {
        Logger.info(new Object[] {
                "CREATE TABLE IF NOT EXISTS TBL_GROUP_POLL(groupPollId INTEGER primary key ,group_id TEXT REFERENCES TBL_GROUP(id) ON DELETE CASCADE ON UPDATE CASCADE, layoutType INTEGER, pollType INTEGER, members TEXT, pollTime TEXT, groupPollName TEXT,pollTermial INTEGER,pollTermialName TEXT, groupMemberNum TEXT, groupPollType INTEGER );"
        });
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS TBL_GROUP_POLL(groupPollId INTEGER primary key ,group_id TEXT REFERENCES TBL_GROUP(id) ON DELETE CASCADE ON UPDATE CASCADE, layoutType INTEGER, pollType INTEGER, members TEXT, pollTime TEXT, groupPollName TEXT,pollTermial INTEGER,pollTermialName TEXT, groupMemberNum TEXT, groupPollType INTEGER );");
    }

    /**
     * Recreates a table in place: rename it to <name>__temp, build a fresh table through
     * createFunc, copy the rows, then drop the temp table. The copy uses SELECT *, which matches
     * columns by position, so the old table needs the same columns in the same order as the new
     * definition.
     */
    private static void rebuildTable(SQLiteDatabase db, String tableName, Runnable createFunc)
    {
        String tempTableName = tableName + "__temp";

        String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTableName;
        Logger.info(sql);
        db.execSQL(sql);

        // Indexes stay with the renamed table under their old names; createIndexOn drops each name
        // IF EXISTS before creating it, so recreating them here does not clash.
        createFunc.run();

        sql = "INSERT INTO " + tableName + " SELECT * FROM " + tempTableName;
        Logger.info(sql);
        db.execSQL(sql);

        sql = "DROP TABLE " + tempTableName;
        Logger.info(sql);
        db.execSQL(sql);
    }

    /**
     * Selects a single aggregate expression such as "max(id)" and returns the first column of the
     * only row; if the query throws, or yields no row, idFallback is returned.
     */
    private static int queryMaxId(SQLiteDatabase db, String tableName, String maxIdName, int idFallback) {
        Cursor c = null;
        int maxId = idFallback;
        try {
            c = db.query(tableName, new String[] { maxIdName }, null, null, null, null, null);
            if (c.moveToNext()) {
                maxId = c.getInt(0);
                return maxId;
            }
        }
        catch (Exception e) {
            // keep the fallback id
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        return maxId;
    }

    /**
     * The column names are fixed by the CREATE and ALTER statements; the constant names describe
     * the fields they feed, not the stored column names.
     */
    private static final String TABLName_CONTACT = "TBL_CONTACT";
    private static final String ContactColumn_ID = "id";
    private static final String ContactColumn_TYPE = "type";
    private static final String ContactColumn_REAL_NAME = "realname";
    private static final String ContactColumn_NICKNAME = "nickname";
    private static final String ContactColumn_GENDER = "gender";
    private static final String ContactColumn_PHONE_NUMBER = "tel";
    private static final String ContactColumn_REMARK_NAME = "remark";
    private static final String ContactColumn_BIO = "sign";
    private static final String ContactColumn_NOTE = "profession";
    private static final String ContactColumn_STARRED = "favourite";
    private static final String ContactColumn_RELATION = "friendshipStatus";
    private static final String ContactColumn_INFO = "serverVerFlag";
    private static final String ContactColumn_OWNER_ID = "boxAdmin";
    private static final String ContactColumn_BOX_USERS = "boxUsers";
    private static final String ContactColumn_BOX_ID = "boxSN";
    private static final String ContactColumn_BOX_DESC = "boxModel";
    private static final String ContactColumn_ORGANIZATION = "organization";

    /**
     * Saves the cached contact with this id; saveContact does nothing for null, so an id that is
     * not in the cache writes nothing.
     */
    private void saveContactById(long contactId, ConflictPolicy onDupId)
    {
        Contact c = Contact.findById(contactId);
        saveContact(c, onDupId);
    }

    /**
     * With insert set to true the id column is included, for new rows; updates pass false so the
     * key column is left untouched. id, type, nickname, remark and favourite come from helpers
     * shared with the other tables.
     */
    private static ContentValues contactValues(Contact contact, boolean insert) {
        ContentValues values = new ContentValues();
        if (insert) {
            values.put(getColumnId(), Long.valueOf(contact.getContactId()));
        }
        values.put(getColumnType(), Integer.valueOf(contact.getContactType()));

        values.put(ContactColumn_REAL_NAME, contact.getLocalName());
        values.put(getColumnNickname(), contact.getProfileName());
        values.put(ContactColumn_GENDER, Integer.valueOf(contact.getGender()));
        values.put(ContactColumn_PHONE_NUMBER, contact.getPhoneNumber());
        values.put(getColumnRemark(), contact.getRemarkName());
        values.put(ContactColumn_BIO, contact.getBio());
        values.put(ContactColumn_NOTE, contact.getNote());
        values.put(getColumnFavourite(), Boolean.valueOf(contact.isStarred()));
        values.put(ContactColumn_RELATION, Integer.valueOf(contact.getRelationStatus()));

        values.put(ContactColumn_INFO, contact.getExtraInfo());
        values.put(ContactColumn_OWNER_ID, Long.valueOf(contact.getOwnerId()));
        values.put(ContactColumn_BOX_USERS, contact.getBoxUsersString());

        values.put(ContactColumn_BOX_ID, contact.getAliasName());
        values.put(ContactColumn_BOX_DESC, contact.getDescription());

        values.put(ContactColumn_ORGANIZATION, contact.getSourceTag());
        return values;
    }

    /**
     * Maps the policy onto a queued operation: IGNORE inserts unless the id already exists,
     * REPLACE updates the row with this id and inserts only when no row changed, and THROW queues
     * a plain insert. A null contact is skipped.
     */
    public final void saveContact(Contact contact, ConflictPolicy onDupId)
    {
        if (contact != null) {
            ContentValues values = contactValues(contact, true);

            switch (onDupId) {
                case IGNORE:
                    queueInsertIfAbsent(TABLName_CONTACT, values);
                    break;
                case REPLACE:
                    queueInsertOrUpdate(TABLName_CONTACT, values, getColumnId() + " = ?", new String[] { Long.toString(contact.getContactId()) });

                    break;
                case THROW:
                    queueInsert(TABLName_CONTACT, values);
                    break;
            }

            // Saving the self contact flushes at once, so it and everything queued before it reach
            // the file without waiting for the timer.
            if (contact.isSelf())
            {
                flush();
            }
        }
    }

    /**
     * With foreign keys on, deleting the contact row also removes groups it owns and its member
     * rows, sessions, requests and invitations through ON DELETE CASCADE.
     */
    public final void deleteContact(Contact contact)
    {
        queueDelete(TABLName_CONTACT, getColumnId() + " = ?", new String[] { Long.toString(contact.getContactId()) });
    }

    /**
     * Updates every column except id; when no row has this id the queued update changes nothing.
     */
    public final void updateContact(Contact contact)
    {
        String[] args = { Long.toString(contact.getContactId()) };
        queueUpdate(TABLName_CONTACT, contactValues(contact, false), getColumnId() + " = ?", args);
    }

    private static final String TABLName_GROUP = "TBL_GROUP";

    private static final String GroupColumn_NAME = "name";
    private static final String GroupColumn_OWNER = "owner";

    /**
     * A group without an owner stores NULL in owner, which the foreign key allows.
     */
    private static ContentValues groupValues(Group group, boolean insert)
    {
        ContentValues ret = new ContentValues();
        if (insert) {
            ret.put(getColumnId(), group.getId());
        }
        ret.put(GroupColumn_NAME, group.getName());
        ret.put(GroupColumn_OWNER, group.getOwner() == null ? null : Long.valueOf(group.getOwner().getContactId()));

        ret.put(getColumnFlags(), Integer.valueOf(group.getFlags()));

        ret.put(getColumnFavourite(), Boolean.valueOf(group.isFavourite()));
        ret.put(getColumnChatid(), group.getChatid());
        ret.put(getColumnOpenid(), group.getOpenid());
        ret.put(getColumnShareid(), group.getShareId());
        ret.put(getColumnMemberCount(), Integer.valueOf(group.getMembersServerCount()));
        ret.put(getColumnInviteeCount(), Integer.valueOf(group.getInviteesServerCount()));
        ret.put(getColumnVerFlag(), group.getMembersServerVersionFlag());
        ret.put(getColumnMainClass(), group.getMainClassID());
        ret.put(getColumnMainLectur(), group.getMainLecturID());
        return ret;
    }

    /**
     * The owner is queued before the group row; flush runs ops in queue order, so the owner row
     * the foreign key needs exists by the time the group is inserted.
     */
    public final void saveGroup(Group group)
    {
        saveContact(group.getOwner(), ConflictPolicy.IGNORE);
        queueInsert(TABLName_GROUP, groupValues(group, true));
    }

    /**
     * Member rows are queued for deletion before the group row itself.
     */
    public final void deleteGroup(Group group)
    {
        String[] args = { group.getId() };
        queueDelete(TABLName_GROUP_MEMBER, getColumnGroupId() + " = ?", args);
        queueDelete(TABLName_GROUP, getColumnId() + " = ?", args);
    }

    public final void updateGroup(Group group)
    {
        saveContact(group.getOwner(), ConflictPolicy.IGNORE);
        String[] args = { group.getId() };
        queueUpdate(TABLName_GROUP, groupValues(group, false), getColumnId() + " = ?", args);
    }

    /**
     * Changes only the stored primary key; with foreign keys on, ON UPDATE CASCADE carries the new
     * id into member, session, invitation and poll rows.
     */
    public final void setGroupId(Group group, String newId)
    {
        String[] args = { group.getId() };
        ContentValues cv = new ContentValues();
        cv.put(getColumnId(), newId);
        queueUpdate(TABLName_GROUP, cv, getColumnId() + " = ?", args);
    }

    private static final String TABLName_GROUP_MEMBER = "TBL_GROUP_MEMBER";

    /**
     * These helpers give column names shared by several tables; group_id, for example, appears in
     * the member, session, invitation and poll tables.
     */
    private static final String getColumnGroupId() {return "group_id";}
    private static final String getColumnContactId() {return "contact_id";}
    private static final String getColumnNickname() {return "nickname";}
    private static final String getColumnRemark() {return "remark";}
    private static final String getColumnAttacher() {return "attacher";}

    /**
     * Confirmed members get their nickname, remark and attacher flag; anyone else gets NULL in all
     * three, which loadCache reads back as a pending member.
     */
    private static ContentValues groupMemberValues(Group q, Contact m, boolean insert)
    {
        ContentValues ret = new ContentValues();
        if (insert) {
            ret.put(getColumnGroupId(), q.getId());
            ret.put(getColumnContactId(), Long.valueOf(m.getContactId()));
        }
        if (q.containsMember(m))
        {
            ret.put(getColumnNickname(), q.getMemberNickname(m));
            ret.put(getColumnRemark(), q.getMemberRemark(m));
            ret.put(getColumnAttacher(), q.isMemberAttacher(m));
        } else {
            // The pending-member assertion only runs when internalUpgrade is set or the build is
            // not a release; otherwise the NULL values are written without that check.
            if ((AppSettings.getInstance().internalUpgrade.get()) || (!EnvironmentUtil.isRelease()))
            {
                Assert.assertTrue(q.isPendingMember(m));
            }
            ret.putNull(getColumnNickname());
            ret.putNull(getColumnRemark());
            ret.putNull(getColumnAttacher());
        }
        return ret;
    }

    /**
     * Upserts the row keyed by the group and contact pair, after queuing the contact itself with
     * IGNORE.
     */
    public final void saveGroupMember(Group q, Contact m)
    {
        saveContact(m, ConflictPolicy.IGNORE);
        queueInsertOrUpdate(TABLName_GROUP_MEMBER,
                groupMemberValues(q, m, true),
                getColumnGroupId() + " = ? AND " + getColumnContactId() + " = ?",
                new String[] { q.getId(), String.valueOf(m.getContactId()) });
    }

    /**
     * The HashSet merges confirmed and pending members, so a contact in both lists is written
     * once. These are plain inserts, so a pair already stored conflicts with the unique index, and
     * that insert fails while the rest of the batch goes on.
     */
    public final void saveGroupMembers(Group q)
    {
        HashSet all = new HashSet(q.getMembers());
        all.addAll(q.getPendingMembers());
        for (Contact m : (HashSet<Contact>) all) {
            saveContact(m, ConflictPolicy.IGNORE);
            queueInsert(TABLName_GROUP_MEMBER, groupMemberValues(q, m, true));
        }
    }

    public final void deleteGroupMember(Group q, Contact m)
    {
        String[] args = { q.getId(), Long.toString(m.getContactId()) };
        queueDelete(TABLName_GROUP_MEMBER, getColumnGroupId() + " = ? AND " + getColumnContactId() + " = ?", args);
    }

    /**
     * Rewrites only nickname, remark and attacher for an existing pair; the key columns are
     * omitted.
     */
    public final void updateGroupMember(Group q, Contact m)
    {
        saveContact(m, ConflictPolicy.IGNORE);
        String[] args = { q.getId(), Long.toString(m.getContactId()) };
        queueUpdate(TABLName_GROUP_MEMBER, groupMemberValues(q, m, false), getColumnGroupId() + " = ? AND " + getColumnContactId() + " = ?", args);
    }

    /**
     * Holds the lock only while the query is issued; the returned cursor is owned by the caller,
     * who must close it. Errors are logged with the query arguments and rethrown. It does not
     * flush, so queued writes are not visible to it.
     */
    private Cursor queryTable(String tableName, String selection, String[] selectArgs, String sortOrder)
    {
        try
        {
            this.lock.lock();

            SQLiteDatabase db = getReadableDatabase();
            return db.query(tableName, null, selection, selectArgs, null, null, sortOrder);
        }
        catch (Exception e) {
            Logger.errorThrowable(null, e);
            Logger.warn(new Object[] { tableName, null, selection, selectArgs, null, null, sortOrder });

            throw e;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Flushes first so chat logs still waiting in the queue appear in the result.
     */
    private Cursor queryChatLogTable(String selection, String[] selectArgs, String sortOrder)
    {
        flush();
        return queryTable(TABLName_CHATLOG, selection, selectArgs, sortOrder);
    }

    private void queueInsert(String tableName, ContentValues values)
    {
        queueOp(OpType.INSERT, tableName, values, null, null);
    }

    /**
     * Called from flush inside its transaction; locking again works because the lock is reentrant.
     * Returns db.insert's row id, -1 on failure.
     */
    private long insertNow(String tableName, String nullColumnHack, ContentValues values)
    {
        Logger.debug(new Object[] { tableName, nullColumnHack, values });
        try
        {
            this.lock.lock();

            SQLiteDatabase db = getWritableDatabase();
            return db.insert(tableName, nullColumnHack, values);
        }
        catch (Exception e)
        {
            Logger.errorTag(null, e, "%s %s %s", new Object[] { tableName, nullColumnHack, values });

            throw e;
        } finally {
            this.lock.unlock();
        }
    }

    private void queueInsertIfAbsent(String tableName, ContentValues values)
    {
        queueOp(OpType.INSERT_IF_NOT_EXISTS, tableName, values, null, null);
    }

    /**
     * CONFLICT_FAIL throws SQLiteConstraintException on a duplicate key; catching it and returning
     * -1 leaves the existing row as it was and lets the rest of the batch run. Other errors are
     * logged and also give -1.
     */
    private long insertIgnoringConflict(String tableName, String nullColumnHack, ContentValues values)
    {
        Logger.debug(new Object[] { tableName, nullColumnHack, values });
        try
        {
            this.lock.lock();

            SQLiteDatabase db = getWritableDatabase();

            return db.insertWithOnConflict(tableName, nullColumnHack, values, SQLiteDatabase.CONFLICT_FAIL);
        }
        catch (SQLiteConstraintException e) {
            return -1L;
        }
        catch (Exception e)
        {
            Logger.errorTag(null, e, "%s %s %s", new Object[] { tableName, nullColumnHack, values });

            return -1L;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Runs at once rather than being queued, so it is written before any ops still waiting in the
     * queue. CONFLICT_REPLACE removes a row with the same key before inserting.
     */
    private long insertReplacing(String tableName, ContentValues values)
    {
        Logger.debug(new Object[] { tableName, null, values, Integer.valueOf(SQLiteDatabase.CONFLICT_REPLACE) });
        try
        {
            this.lock.lock();

            SQLiteDatabase db = getWritableDatabase();

            return db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch (Exception e) {
            Logger.errorThrowable(null, e);
            Logger.warn(new Object[] { tableName, null, values, Integer.valueOf(SQLiteDatabase.CONFLICT_REPLACE) });

            throw e;
        } finally {
            this.lock.unlock();
        }
    }

    private void queueInsertOrUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        queueOp(OpType.INSERT_OR_UPDATE, tableName, values, whereClause, whereArgs);
    }

    /**
     * Tries an update first and returns -1 when any row changed; only when nothing matched does it
     * insert. For example, saving a request for contact 7 that is already stored updates one row
     * and inserts nothing. Because values include the key columns, the update rewrites them with
     * the same values.
     */
    private long insertOrUpdateNow(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        Logger.debug(new Object[] { tableName, values, whereClause, Arrays.deepToString(whereArgs) });
        try
        {
            this.lock.lock();

            if (updateNow(tableName, values, whereClause, whereArgs) != 0) {
                return -1L;
            }
            SQLiteDatabase db = getWritableDatabase();

            return db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        catch (Exception e) {
            Logger.errorThrowable(null, e);
            Logger.warn(new Object[] { tableName, values, whereClause, whereArgs });

            throw e;
        } finally {
            this.lock.unlock();
        }
    }

    private void queueDelete(String tableName, String whereClause, String[] whereArgs)
    {
        queueOp(OpType.DELETE, tableName, null, whereClause, whereArgs);
    }

    private void queueUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        queueOp(OpType.UPDATE, tableName, values, whereClause, whereArgs);
    }

    /**
     * Runs the update at once and returns the number of rows changed, which insertOrUpdateNow uses
     * to decide whether to insert.
     */
    private int updateNow(String tableName, ContentValues values, String whereClause, String[] whereArgs)
    {
        Logger.debug(new Object[] { tableName, values, whereClause, Arrays.deepToString(whereArgs) });
        try
        {
            this.lock.lock();

            SQLiteDatabase db = getWritableDatabase();
            int n = db.update(tableName, values, whereClause, whereArgs);
            Logger.infoFormat("%d rows updated", n);

            return n;
        }
        catch (Exception e) {
            Logger.errorThrowable(null, e);
            Logger.warn(new Object[] { tableName, values, whereClause, whereArgs });

            throw e;
        } finally {
            this.lock.unlock();
        }
    }

    private static final String TABLName_SESSION = "TBL_SESSION";

    private static final String SessionColumn_ID = "id";
    /**
     * Used as the selected column in queryMaxId, so it returns the largest id as a single-row
     * result.
     */
    private static final String getColumnMaxId() {return "max(id)";}
    private static final String SessionColumn_GROUP_ID = "group_id";
    private static final String SessionColumn_CONTACT_ID = "contact_id";
    private static final String SessionColumn_STRANGER = "stranger_sipnumber";

    private static final String SessionColumn_STRANGER_ALI = "stranger_nickname";
    private static final String SessionColumn_DRAFT = "draft";

    /**
     * Resolves the group and contact from the caches, so those must be loaded first. Stranger info
     * is built only when the SIP number is non-empty. A cached session with the same id is
     * updated, otherwise a new one is created, and the stored id is then forced onto it. An
     * AssertionFailedError from these calls is logged and turns the result into null.
     */
    private static ChatSession sessionFromCursor(Cursor cursor)
    {
        ChatSession ret = null;
        if ((cursor == null) || (cursor.isAfterLast())) {
            Logger.warn(new Object[] { "invalid cursor, return null" });
        } else {
            try
            {
                int sessionId = CursorUtils.getInt(cursor, SessionColumn_ID, -1);
                String groupId = CursorUtils.getString(cursor, SessionColumn_GROUP_ID);
                long primId = CursorUtils.getLong(cursor, SessionColumn_CONTACT_ID);

                String stranger = CursorUtils.getString(cursor, SessionColumn_STRANGER);
                String strangerNickname = CursorUtils.getString(cursor, SessionColumn_STRANGER_ALI);

                Group g = Group.findGroupById(groupId);
                Contact pc = Contact.findById(primId);
                Contact.StringPair strangerInfo = null;
                if ((stranger != null) && (stranger.length() > 0)) {
                    strangerInfo = new Contact.StringPair(stranger, strangerNickname);
                }
                ret = ChatSession.findById(sessionId);
                if (ret != null) {
                    ret.setGroup(g);
                    ret.setContact(pc);
                    ret.setContactInfo(strangerInfo);
                } else {
                    ret = ChatSession.create(g, pc, strangerInfo);
                }
                ret.setId(sessionId);
                // The draft column is loaded through setRemark, and sessionValues writes getRemark
                // back to it.
                ret.setRemark(CursorUtils.getString(cursor, SessionColumn_DRAFT), false);
            }
            catch (AssertionFailedError e)
            {
                Logger.errorTag(null, e, "", new Object[0]);
                ret = null;
            }
        }
        return ret;
    }

    /**
     * A contact id of -1 is stored as NULL so the contact_id foreign key is not violated for group
     * or stranger sessions.
     */
    private static ContentValues sessionValues(ChatSession session, boolean insert)
    {
        ContentValues ret = new ContentValues();

        if (insert) {
            ret.put(getColumnId(), Integer.valueOf(session.id));
        }
        ret.put(getColumnGroupId(), session.getName());
        ret.put(getColumnContactId(), session.getContactId() == -1L ? null : Long.valueOf(session.getContactId()));
        ret.put(SessionColumn_STRANGER, session.getContactName());
        ret.put(SessionColumn_STRANGER_ALI, session.getContactAlias());
        ret.put(getColumnDraft(), session.getRemark());
        return ret;
    }

    /**
     * The next id is assigned before the insert is queued, so the session has its id as soon as
     * this returns. Example: with max(id) 41 at open, it gets 42. The contact is queued first so
     * the row it references exists.
     */
    public final void saveSession(ChatSession session)
    {
        saveContact(session.getContact(), ConflictPolicy.IGNORE);
        session.setId(++this.maxSessionId);
        queueInsert(TABLName_SESSION, sessionValues(session, true));
    }

    public final void deleteSession(ChatSession session)
    {
        deleteSessionById(Integer.valueOf(session.id));
    }

    /**
     * Chat logs are queued for deletion before the session row they belong to.
     */
    private void deleteSessionById(Integer id) {
        Logger.debug(id);
        String where = getColumnSessionId() + " = ?";
        String[] args = { Long.toString(id.intValue()) };
        queueDelete(TABLName_CHATLOG, where, args);
        queueDelete(TABLName_SESSION, getColumnId() + " = ?", args);
    }

    public final void updateSession(ChatSession session)
    {
        saveContact(session.getContact(), ConflictPolicy.IGNORE);
        String[] args = { Long.toString(session.id) };
        queueUpdate(TABLName_SESSION, sessionValues(session, false), getColumnId() + " = ?", args);
    }

    private static final String TABLName_GROUP_POLL = "TBL_GROUP_POLL";

    private static final String getColumnGroupPollId() {return "groupPollId";}
    private static final String getColumnGroupPollLayouteType() { return "layoutType"; }
    private static final String getColumnGroupPollType() { return "pollType"; }
    private static final String getColumnGroupPollMembers() { return "members"; }
    private static final String getColumnGroupPollTime() { return "pollTime"; }
    private static final String getColumnGroupPollTermial() { return "pollTermial"; }
    private static final String getColumnGroupPollName() { return "groupPollName";}
    private static final String getColumnGroupPollMemberNum() { return "groupMemberNum";}
    private static final String getColumnGroupPollTermialState() { return "pollTermialName";}
    private static final String getColumnGroupPollGroupType() { return "groupPollType";}

    /**
     * Flushes, then returns all poll columns for the selection; the caller closes the cursor.
     */
    public final Cursor queryPolls(String selection, String[] selectArgs)
    {
        flush();
        return queryTable(TABLName_GROUP_POLL, selection, selectArgs, null);
    }

    /**
     * Returns every poll of one group in storage order; an unknown group gives an empty list.
     */
    public static ArrayList<CallDetail> loadPolls(String groupID)
    {
        getInstance().flush();
        Cursor cursor = getInstance().queryTable(TABLName_GROUP_POLL, getColumnGroupId() + " = ?", new String[] { groupID }, null);
        ArrayList<CallDetail> pollList = new ArrayList();
        while (cursor.moveToNext()) {
            CallDetail poll = pollFromCursor(cursor);
            pollList.add(poll);
        }
        cursor.close();
        return pollList;
    }

    /**
     * Poll columns are carried in CallDetail fields with other names: groupPollType to type,
     * groupPollId to id, group_id to label, layoutType to direction, pollType to duration,
     * pollTermial to date, groupPollName to name, groupMemberNum to countryIso, members to
     * lookupKey, pollTime to number and pollTermialName to normalizedNumber. pollValues uses the
     * same mapping.
     */
    public static CallDetail pollFromCursor(Cursor cursor)
    {
        CallDetail ret = null;
        if ((cursor == null) || (cursor.isAfterLast()))
            Logger.warn(new Object[] { "invalid cursor, return null" });
        else
        {
            ret = new CallDetail();

            int pollType = CursorUtils.getInt(cursor, getColumnGroupPollGroupType(), -1);
            long groupPollId = CursorUtils.getLong(cursor, getColumnGroupPollId());
            String groupId = CursorUtils.getString(cursor, getColumnGroupId());
            int pollLayoutType = CursorUtils.getInt(cursor, getColumnGroupPollLayouteType(), -1);
            int pollDetailType = CursorUtils.getInt(cursor, getColumnGroupPollType(), -1);
            long pollTern = CursorUtils.getLong(cursor, getColumnGroupPollTermial());
            String groupName = CursorUtils.getString(cursor, getColumnGroupPollName());
            String groupMem = CursorUtils.getString(cursor, getColumnGroupPollMemberNum());
            String TermialInc = CursorUtils.getString(cursor, getColumnGroupPollMembers());
            String pollTime = CursorUtils.getString(cursor, getColumnGroupPollTime());
            String groupMemNum = CursorUtils.getString(cursor, getColumnGroupPollTermialState());

            ret.setType(pollType);
            ret.setId(groupPollId);
            ret.setLabel(groupId);
            ret.setDirection(pollLayoutType);
            ret.setDuration(pollDetailType);
            ret.setDate(pollTern);
            ret.setName(groupName);
            ret.setCountryIso(groupMem);
            ret.setLookupKey(TermialInc);
            ret.setNumber(pollTime);
            ret.setNormalizedNumber(groupMemNum);
        }
        return ret;
    }

    /**
     * Mirror of pollFromCursor; the key column is written only for inserts.
     */
    private static ContentValues pollValues(CallDetail pollRecord, boolean insert)
    {
        ContentValues ret = new ContentValues();
        if (insert) {
            ret.put(getColumnGroupPollId(), Long.valueOf(pollRecord.getId()));
        }
        ret.put(getColumnGroupId(), pollRecord.getLabel());
        ret.put(getColumnGroupPollLayouteType(), Integer.valueOf(pollRecord.getDirection()));
        ret.put(getColumnGroupPollType(), Integer.valueOf(pollRecord.getDuration()));
        ret.put(getColumnGroupPollGroupType(), Integer.valueOf(pollRecord.getType()));
        ret.put(getColumnGroupPollMembers(), pollRecord.getLookupKey());
        ret.put(getColumnGroupPollTime(), pollRecord.getNumber());
        ret.put(getColumnGroupPollName(), pollRecord.getName());

        ret.put(getColumnGroupPollTermialState(), pollRecord.getNormalizedNumber());
        ret.put(getColumnGroupPollTermial(), Long.valueOf(pollRecord.getDate()));
        ret.put(getColumnGroupPollMemberNum(), pollRecord.getCountryIso());
        return ret;
    }

    /**
     * Takes the next counter value as the poll's id. The insert is queued with insert-if-absent,
     * so if a row with that id already exists, the stored row stays unchanged.
     */
    public final void savePoll(CallDetail pollRecord)
    {
        pollRecord.setId((long) ++this.maxPollId);
        // The type doubles as the poll's key: GroupPollActivity passes it to getPollByType.
        pollRecord.setType(this.maxPollId);
        queueInsertIfAbsent(TABLName_GROUP_POLL, pollValues(pollRecord, true));
    }

    public final void deletePoll(CallDetail pollRecord)
    {
        queueDelete(TABLName_GROUP_POLL, getColumnGroupPollId() + " = ?", new String[] { Long.toString(pollRecord.getId()) });
    }

    public final void updatePoll(CallDetail pollRecord)
    {
        String[] args = { Long.toString(pollRecord.getId()) };
        queueUpdate(TABLName_GROUP_POLL, pollValues(pollRecord, false), getColumnGroupPollId() + " = ?", args);
    }

    private static final String TABLName_CHATLOG = "TBL_CHAT_LOG";

    /**
     * Every table uses "id" as its primary key except the poll table, which uses groupPollId.
     */
    private static final String getColumnId() {return "id";}
    private static final String getColumnSessionId() {return "session_id";}
    private static final String getColumnTimestamp() {return "timestamp";}
    private static final String getColumnSenderId() {return "sender_id";}
    private static final String getColumnType() {return "type";}
    private static final String getColumnContent() {return "content";}
    private static final String getColumnStatus() {return "status";}
    private static final String getColumnEx0() {return "ex0";}
    private static final String getColumnEx1() {return "ex1";}
    private static final String getColumnEx2() {return "ex2";}
    private static final String getColumnEx3() {return "ex3";}

    /**
     * Flushes, then returns every column for the selection; the caller closes the cursor.
     */
    public final Cursor queryChatLogRows(String selection, String[] selectionArgs)
    {
        return queryChatLogTable(selection, selectionArgs, null);
    }

    /**
     * The timestamp is stored in whole seconds, a sender id of -1 becomes NULL, and the four
     * extras go to ex0 through ex3.
     */
    private static ContentValues chatLogValues(ChatMessage m, boolean insert)
    {
        ContentValues values = new ContentValues();
        if (insert) {
            values.put(getColumnId(), Long.valueOf(m.getId()));
        }
        values.put(getColumnTimestamp(), Long.valueOf(m.getTimestamp().getTimeInMillis() / 1000L));
        values.put(getColumnSessionId(), Integer.valueOf(m.getSession().id));
        values.put(getColumnSenderId(), m.getSenderId() == -1L ? null : Long.valueOf(m.getSenderId()));
        values.put(getColumnType(), Integer.valueOf(m.getType()));
        values.put(getColumnContent(), m.getContentBytes());
        values.put(getColumnStatus(), Integer.valueOf(m.getStatus()));
        values.put(getColumnEx0(), Long.valueOf(m.getExtra(0)));
        values.put(getColumnEx1(), Long.valueOf(m.getExtra(1)));
        values.put(getColumnEx2(), Long.valueOf(m.getExtra(2)));
        values.put(getColumnEx3(), Long.valueOf(m.getExtra(3)));
        return values;
    }

    /**
     * A message saved a second time fails the assertion, because its id is no longer -1 once the
     * counter has assigned it one here. The sender is queued first so the sender_id reference
     * exists.
     */
    public final void saveChatLog(ChatMessage m)
    {
        saveContactById(m.getSenderId(), ConflictPolicy.IGNORE);
        Assert.assertTrue(m.getId() == -1L);
        m.setId((long) ++this.maxChatLogId);
        queueInsert(TABLName_CHATLOG, chatLogValues(m, true));
    }

    public final void deleteChatLogs(String selection, String[] selectionArgs)
    {
        queueDelete(TABLName_CHATLOG, selection, selectionArgs);
    }

    /**
     * Queues an update of every column except id for this message's row.
     */
    public final void updateChatLog(ChatMessage m)
    {
        saveContactById(m.getSenderId(), ConflictPolicy.IGNORE);
        String where = getColumnId() + " = ?";
        String[] args = { Long.toString(m.getId()) };
        updateChatLogs(where, args, chatLogValues(m, false));
    }

    public final void updateChatLogs(String selection, String[] selectionArgs, ContentValues values)
    {
        queueUpdate(TABLName_CHATLOG, values, selection, selectionArgs);
    }

    /**
     * Unlike the queued updateChatLogs, this flushes and runs the update at once, so it can return
     * how many rows changed.
     */
    public final int updateChatLogRows(String selection, String[] selectionArgs, ContentValues values)
    {
        flush();
        return updateNow(TABLName_CHATLOG, values, selection, selectionArgs);
    }

    /**
     * A message already cached under this id is returned as it is, without reapplying the row.
     * Otherwise one is built from the columns, with its session and sender taken from the caches.
     * A missing content column is logged and leaves the content unset.
     */
    public static ChatMessage chatLogFromCursor(Cursor cursor)
    {
        ChatMessage ret = null;

        if ((cursor == null) || (cursor.isAfterLast())) {
            Logger.warn(new Object[] { "invalid cursor, return null" });
        } else {
            long id = CursorUtils.getLong(cursor, getColumnId());
            ret = ChatMessage.getById(id);
            if (ret == null)
            {
                int sessionId = CursorUtils.getInt(cursor, getColumnSessionId(), -1);
                Calendar timestamp = CursorUtils.getCalendar(cursor, getColumnTimestamp());
                long sipId = CursorUtils.getLong(cursor, getColumnSenderId());
                Contact sender = Contact.findById(sipId);
                int type = CursorUtils.getInt(cursor, getColumnType(), -1);
                int status = CursorUtils.getInt(cursor, getColumnStatus(), -1);
                ret = new ChatMessage(ChatSession.findById(sessionId), id, timestamp, sender, type, status);
                try
                {
                    int index = cursor.getColumnIndexOrThrow(getColumnContent());

                    ret.setContentBytes(cursor.isNull(index) ? null : cursor.getBlob(index));
                } catch (Exception e) {
                    Logger.errorTag(null, e, "ignored COLUMN_CONTENT", new Object[0]);
                }
                ret.setExtras(CursorUtils.getLong(cursor, getColumnEx0()), CursorUtils.getLong(cursor, getColumnEx1()), CursorUtils.getLong(cursor, getColumnEx2()), CursorUtils.getLong(cursor, getColumnEx3()));
            }
        }
        return ret;
    }

    /**
     * Shared by the queue, the flush timer task and every direct database call; it must be
     * reentrant because flush keeps holding it while the per-op methods lock again.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Ends the transaction begun in flush, committing it only if setTransactionSuccessful ran, and
     * releases the lock flush took.
     */
    private void endBatch()
    {
        Logger.debug(new Object[0]);
        getWritableDatabase().endTransaction();
        this.lock.unlock();
    }

    /**
     * Executes the statement at once, outside the queue; errors are logged and rethrown.
     */
    private void execRaw(String sql)
    {
        Logger.debug(new Object[] { sql });
        try
        {
            this.lock.lock();
            getWritableDatabase().execSQL(sql);
        }
        catch (Exception e)
        {
            Logger.errorTag(null, e, "", new Object[0]);

            throw e;
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Overwritten by onOpen from each table's max(id); the initial 1 remains only if that query
     * fails.
     */
    private int maxSessionId = 1;
    private int maxChatLogId = 1;
    private static final String TABLName_GROUP_INVITE = "TBL_GROUP_INVITE_APPLICATION";

    private static final String getColumnInviter() {return "inviter";}
    private static final String getColumnInvitees() {return "invitees";}
    private static final String getColumnComment() {return "comment";}
    private static final String getColumnChatlogId() {return "chatlog_id";}

    private int maxInvitationId = 1;
    private int maxPollId = 1;

    /**
     * Reuses a cached invitation with this id, refreshing its group, inviter and invitees, or
     * builds a new one from the raw ids. It then applies the timestamp, comment, status, chat log
     * id and id. The setters map to columns as setAccount to group_id, setType to inviter,
     * setItemsFromString to invitees, setState to status and setRowId to chatlog_id.
     */
    private static CallSchedule invitationFromCursor(Cursor cursor)
    {
        CallSchedule ret = null;

        if ((cursor == null) || (cursor.isAfterLast())) {
            Logger.warn(new Object[] { "invalid cursor, return null" });
        } else {
            try
            {
                int id = CursorUtils.getInt(cursor, getColumnId(), -1);
                String groupId = CursorUtils.getString(cursor, getColumnGroupId());
                long inviterId = CursorUtils.getLong(cursor, getColumnInviter());
                String invitees = CursorUtils.getString(cursor, getColumnInvitees());
                ret = CallSchedule.getById(id);
                if (ret != null) {
                    ret.setAccount(Group.findGroupById(groupId));
                    ret.setType(Contact.findById(inviterId));
                    ret.setItemsFromString(invitees);
                } else {
                    ret = new CallSchedule(groupId, inviterId, invitees);
                }

                ret.setDateTime(CursorUtils.getCalendar(cursor, getColumnTimestamp()));
                ret.setNote(CursorUtils.getString(cursor, getColumnComment()));
                ret.setState(CursorUtils.getInt(cursor, getColumnStatus(), 0));

                ret.setRowId(CursorUtils.getLong(cursor, getColumnChatlogId()));
                ret.setId(id);
            }
            catch (AssertionFailedError e)
            {
                Logger.errorThrowable(null, e);
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Mirror of invitationFromCursor; the timestamp is stored in whole seconds.
     */
    private static ContentValues invitationValues(CallSchedule invitation, boolean insert)
    {
        ContentValues ret = new ContentValues();
        if (insert) {
            ret.put(getColumnId(), Integer.valueOf(invitation.getId()));
        }
        ret.put(getColumnGroupId(), invitation.getAccountName());
        ret.put(getColumnInviter(), Long.valueOf(invitation.getTypeId()));
        ret.put(getColumnInvitees(), invitation.serializeItems());

        ret.put(getColumnTimestamp(), Long.valueOf(invitation.getDateTime().getTimeInMillis() / 1000L));

        ret.put(getColumnComment(), invitation.getNote());
        ret.put(getColumnStatus(), Integer.valueOf(invitation.getState()));
        ret.put(getColumnChatlogId(), Long.valueOf(invitation.getRowId()));
        return ret;
    }

    /**
     * Queues the inviter contact first, then gives the invitation the next counter id before
     * queuing its insert.
     */
    public final void saveInvitation(CallSchedule invitation)
    {
        saveContact(invitation.getType(), ConflictPolicy.IGNORE);
        invitation.setId(++this.maxInvitationId);
        queueInsert(TABLName_GROUP_INVITE, invitationValues(invitation, true));
    }

    public final void deleteInvitation(CallSchedule invitation)
    {
        queueDelete(TABLName_GROUP_INVITE, getColumnId() + " = ?", new String[] { String.valueOf(invitation.getId()) });
    }

    public final void updateInvitation(CallSchedule invitation)
    {
        saveContact(invitation.getType(), ConflictPolicy.IGNORE);
        String[] args = { String.valueOf(invitation.getId()) };
        queueUpdate(TABLName_GROUP_INVITE, invitationValues(invitation, false), getColumnId() + " = ?", args);
    }

    private static final String TABLName_FRIEND = "TABLE_FRIENDSHIP_REQUEST";

    private static final String getColumnFlags() {return "flags";}
    private static final String getColumnFavourite() {return "favourite";}
    private static final String getColumnChatid() {return "chatid";}
    private static final String getColumnOpenid() {return "openid";}
    private static final String getColumnShareid() {return "shareid";}
    private static final String getColumnMemberCount() {return "membersCount";}
    private static final String getColumnInviteeCount() {return "inviteesCount";}
    private static final String getColumnVerFlag() {return "membersServerVerFlag";}
    private static final String getColumnMainClass() {return "mainclassid";}
    private static final String getColumnMainLectur() {return "mainlecturid";}

    /**
     * Builds a new CallRecord for each row instead of reusing a cached one; its contact comes from
     * the cache, so the contacts must already be loaded.
     */
    private static CallRecord friendshipFromCursor(Cursor cursor)
    {
        CallRecord ret = null;
        if ((cursor == null) || (cursor.isAfterLast())) {
            Logger.warn(new Object[] { "invalid cursor, return null" });
        } else {
            try
            {
                long primId = CursorUtils.getLong(cursor, getColumnContactId());
                ret = new CallRecord(Contact.findById(primId));
                ret.setTime(CursorUtils.getCalendar(cursor, getColumnTimestamp()));
                ret.setNote(CursorUtils.getString(cursor, getColumnComment()));
            }
            catch (AssertionFailedError e)
            {
                Logger.errorTag(null, e, "", new Object[0]);
                ret = null;
            }
        }
        return ret;
    }

    /**
     * contact_id is the table's primary key, so there is at most one request per contact; the
     * upsert updates it if present and inserts it otherwise.
     */
    public final void saveFriendshipRequest(CallRecord r)
    {
        saveContactById(r.getDeviceId(), ConflictPolicy.IGNORE);
        ContentValues values = new ContentValues();
        values.put(getColumnContactId(), Long.valueOf(r.getDeviceId()));
        values.put(getColumnTimestamp(), Long.valueOf(r.getTime().getTimeInMillis() / 1000L));
        values.put(getColumnComment(), r.getNote());
        queueInsertOrUpdate(TABLName_FRIEND, values, getColumnContactId() + " = ?", new String[] { String.valueOf(r.getDeviceId()) });
    }

    public final void deleteFriendshipRequest(CallRecord r)
    {
        queueDelete(TABLName_FRIEND, getColumnContactId() + " = ?", new String[] { String.valueOf(r.getDeviceId()) });
    }

    /**
     * Changes only the timestamp and comment of the row for this contact.
     */
    public final void updateFriendshipRequest(CallRecord r)
    {
        saveContactById(r.getDeviceId(), ConflictPolicy.IGNORE);
        String[] args = { String.valueOf(r.getDeviceId()) };
        ContentValues values = new ContentValues();
        values.put(getColumnTimestamp(), Long.valueOf(r.getTime().getTimeInMillis() / 1000L));
        values.put(getColumnComment(), r.getNote());
        queueUpdate(TABLName_FRIEND, values, getColumnContactId() + " = ?", args);
    }

    private static final String TABLName_SETTINGS = "TABLE_SETTINGS";

    private static final String getColumnSetting() {return "setting";}
    private static final String getColumnValue() {return "value";}

    private static final String getColumnDraft() {return "draft";}

    /**
     * Reads at once without flushing. When no row matches, the warning is logged and null is
     * returned.
     */
    public final String getSetting(String setting)
    {
        String value = null;
        Cursor cursor = queryTable(TABLName_SETTINGS, getColumnSetting() + " = ?", new String[] { setting }, null);
        try
        {
            if ((cursor == null) || (cursor.isAfterLast()) || (!cursor.moveToFirst())) {
                Logger.warn(new Object[] { "invalid cursor, return null" });
            }
            else
                value = CursorUtils.getString(cursor, getColumnValue());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return value;
    }

    /**
     * Written at once through insertReplacing, not queued.
     */
    public final void setSetting(String setting, String value)
    {
        ContentValues values = new ContentValues();
        values.put(getColumnSetting(), setting);
        values.put(getColumnValue(), value);
        insertReplacing(TABLName_SETTINGS, values);
    }

    private static final String SETTING_MYSELF_ID = "myself_id";

    /**
     * Returns -1 when the setting is missing or not all digits; "123" gives 123, while "" or "-5"
     * gives -1. A digit string too long for a long throws NumberFormatException.
     */
    public final long getMyselfId()
    {
        long ret = -1L;
        String id = getSetting(SETTING_MYSELF_ID);
        if ((id != null) && (id.matches("[0-9]+"))) {
            ret = Long.valueOf(id).longValue();
        }
        return ret;
    }

    public final void setMyselfId(long id)
    {
        Logger.debug(Long.valueOf(id));
        setSetting(SETTING_MYSELF_ID, String.valueOf(id));
    }

    // Moves contact ids in 1..100000 up by 10010000000 after dropping rows already in that range
    public final void resetData()
    {
        Logger.debug(new Object[0]);
        execRaw("PRAGMA foreign_keys=OFF");
        execRaw("delete from TBL_CONTACT where id >= 10010000000;");
        execRaw("delete from TBL_GROUP where owner >= 10010000000;");
        execRaw("delete from TBL_GROUP_MEMBER where contact_id >= 10010000000;");
        execRaw("delete from TBL_SESSION where contact_id >= 10010000000;");
        execRaw("delete from TBL_CHAT_LOG where sender_id >= 10010000000;");
        execRaw("delete from TABLE_FRIENDSHIP_REQUEST where contact_id >= 10010000000;");
        execRaw("update TBL_CONTACT set id = id + 10010000000 ,boxAdmin = 0 , boxUsers = null where id between 1 and 100000;");
        execRaw("update TBL_GROUP set owner = owner + 10010000000 where owner between 1 and 100000;");
        execRaw("update TBL_GROUP_MEMBER set contact_id = contact_id + 10010000000 where contact_id between 1 and 100000;");
        execRaw("update TBL_SESSION set contact_id = contact_id + 10010000000 where contact_id between 1 and 100000;");
        execRaw("update TBL_CHAT_LOG set sender_id = sender_id + 10010000000 where sender_id between 1 and 100000;");
        execRaw("update TABLE_FRIENDSHIP_REQUEST set contact_id = contact_id + 10010000000 where contact_id between 1 and 100000;");
        execRaw("delete from TBL_GROUP_INVITE_APPLICATION;");
        execRaw("PRAGMA foreign_keys=ON");
    }

    /**
     * Deletes only the files directly inside the directory; File.delete returns false for a
     * non-empty subdirectory, so such subdirectories remain.
     */
    private static void clearDirectory(File parent)
    {
        if ((parent.exists()) && (parent.isDirectory()))
            for (File child : parent.listFiles())
                child.delete();
    }

    // Writes are buffered and flushed in one transaction once 1024 are queued or 10 s after the first one
    private void queueOp(OpType op, String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        PendingOp pending = new PendingOp();
        pending.op = op;
        pending.table = table;
        pending.nullColumnHack = null;
        pending.values = values;
        pending.whereClause = whereClause;
        pending.whereArgs = whereArgs;
        try {
            this.lock.lock();

            this.pendingOps.add(pending);

            if (this.pendingOps.size() >= 1024)
                flush();
            else if (this.flushTimer == null) {
                this.flushTimer = new Timer("flushTimer");
                // The task runs on the Timer's own thread; flush cancels and clears flushTimer,
                // and cancelling a Timer from inside its own task lets that task finish and then
                // stops the thread.
                this.flushTimer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        try
                        {
                            PhoneCallDatabase.this.lock.lock();

                            PhoneCallDatabase.this.flush();
                        }
                        catch (Exception e) {
                            Logger.errorTag(null, e, "", new Object[0]);

                            throw e;
                        } finally {
                            PhoneCallDatabase.this.lock.unlock();
                        }
                    }
                }
                        , 10000L);
            }
        } catch (Exception e) {
            Logger.errorThrowable(null, e);
            Logger.warn(new Object[] { table, whereClause, whereArgs });

            throw e;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Non-null only while a timed flush is scheduled; flush cancels it and sets it back to null.
     */
    Timer flushTimer = null;
    /**
     * A FIFO queue: flush pops from the front, so ops are applied in the order they were queued.
     * The save methods rely on this when they queue a contact before a row that references it.
     */
    LinkedList<PendingOp> pendingOps = new LinkedList();

    /**
     * Cancels any pending timer, then applies every queued op inside one transaction. If an op
     * throws, the exception propagates, endBatch rolls the whole transaction back, and the ops not
     * yet popped stay queued. With an empty queue it only releases the lock.
     */
    private void flush()
    {
        Logger.debug(new Object[0]);
        // The lock taken here is released by endBatch, or below when nothing is queued. The
        // per-op methods lock again, which the ReentrantLock allows on the same thread.
        this.lock.lock();
        if (this.flushTimer != null) {
            this.flushTimer.cancel();
            this.flushTimer = null;
        }
        String table;String whereClause;String[] whereArgs;if (this.pendingOps.isEmpty()) {
            this.lock.unlock();
        } else {
            Logger.debug(new Object[0]);

            getWritableDatabase().beginTransaction();
            try
            {
                while (!this.pendingOps.isEmpty()) {
                    PendingOp pending = (PendingOp)this.pendingOps.pop();
                    switch (pending.op) {
                        case INSERT:
                            insertNow(pending.table, pending.nullColumnHack, pending.values);

                            break;
                        case INSERT_IF_NOT_EXISTS:
                            insertIgnoringConflict(pending.table, pending.nullColumnHack, pending.values);

                            break;
                        case INSERT_OR_UPDATE:
                            insertOrUpdateNow(pending.table, pending.values, pending.whereClause, pending.whereArgs);

                            break;
                        // Deletes are run inline here rather than through a helper method; they
                        // log the number of rows removed.
                        case DELETE:
                            table = pending.table;
                            whereClause = pending.whereClause;
                            whereArgs = pending.whereArgs;
                            Logger.debug(new Object[] { table, whereClause, Arrays.deepToString(whereArgs) });
                            try
                            {
                                this.lock.lock();

                                SQLiteDatabase db = getWritableDatabase();
                                int n = db.delete(table, whereClause, whereArgs);
                                Logger.infoFormat("%d rows deleted", n);
                            }
                            catch (Exception e) {
                                Logger.errorThrowable(null, e);
                                Logger.warn(new Object[] { table, whereClause, whereArgs });

                                throw e;
                            } finally {
                                this.lock.unlock();
                            }
                            break;
                        case UPDATE:
                            updateNow(pending.table, pending.values, pending.whereClause, pending.whereArgs);
                    }
                }

                Logger.debug(new Object[0]);
                // Marked successful only after every op has run, so endBatch commits all of them
                // together.
                getWritableDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                Logger.debug(new Object[] { null, e });

                throw e;
            } finally {
                endBatch();
            }
        }
    }

    /**
     * With an empty indexName the name is built from the table and columns: TBL_CHAT_LOG with
     * session_id gives "idx__TBL_CHAT_LOG__session_id". Any index of that name is dropped first,
     * so the call can be repeated, for example after a table rebuild. A non-unique index leaves an
     * empty keyword, which SQL accepts.
     */
    private static void createIndexOn(SQLiteDatabase db, String indexName, String tableName, String[] columns, boolean unique)
    {
        String defIndexName = "idx__" + tableName;
        String sColumns = "";
        for (String column : columns) {
            defIndexName = defIndexName + "__" + column;
            if (sColumns.length() != 0) {
                sColumns = sColumns + ", ";
            }
            sColumns = sColumns + column;
        }
        if (indexName.length() == 0) {
            indexName = defIndexName;
        }
        String sql = String.format("DROP INDEX IF EXISTS %s;", new Object[] { indexName });
        Logger.info(new Object[] { sql });
        db.execSQL(sql);
        sql = String.format("CREATE %s INDEX %s ON %s(%s); ", new Object[] { unique ? "UNIQUE" : "", indexName, tableName, sColumns });
        Logger.info(new Object[] { sql });
        db.execSQL(sql);
    }

    private static void createIndex(SQLiteDatabase db, String tableName, String column)
    {
        createIndexOn(db, "", tableName, new String[] { column }, false);
    }

    /**
     * One value per queue method; flush dispatches on it.
     */
    private static enum OpType
    {
        INSERT, 
        INSERT_IF_NOT_EXISTS, 
        INSERT_OR_UPDATE, 
        DELETE, 
        UPDATE;
    }

    /**
     * Chosen by callers of saveContact for an id that already exists; the save methods in this
     * class pass IGNORE.
     */
    public static enum ConflictPolicy {
        IGNORE, 
        REPLACE, 
        THROW;
    }

    /**
     * Captures the arguments of one queued call until flush replays them; queueOp always sets
     * nullColumnHack to null.
     */
    private final class PendingOp
    {
        PhoneCallDatabase.OpType op;
        String table;
        String nullColumnHack;
        ContentValues values;
        String whereClause;
        String[] whereArgs;

        private PendingOp()
        {
        }
    }
}
