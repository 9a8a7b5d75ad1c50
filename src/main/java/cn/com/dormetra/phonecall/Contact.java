/*
 * Keeps one in-memory Contact object per numeric id for people and groups, together with a static
 * id registry, accepted/pending relation sets, a starred set and a change notifier.
 * Change-checking setters compare the old and new value and store and emit only on a real change,
 * so listeners added through addListener hear each update; relation and id changes also emit enter
 * and leave codes for the relation sets. Server payloads (friend lists, group chiefs, detail
 * results, add-friend responses) are applied by methods that look up or create contacts, set their
 * fields and persist them through PhoneCallDatabase. Avatars are decoded from a disk cache under
 * the app cache directory, held through weak references, and fetched over HTTP through a
 * per-contact queue that merges overlapping requests.
 */
package cn.com.dormetra.phonecall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.AsyncImageLoader;
import unnamed.AsyncImageLoader.ImageLoadListener;
import unnamed.BitmapUtils2;
import unnamed.CommonUtils;
import unnamed.ContactDetailRequest;
import unnamed.Defaults;
import unnamed.EnvironmentUtil;
import com.google.gson.JsonObject;
import unnamed.HttpApi;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.ListItem;
import unnamed.NameSortKey;
import unnamed.NotifyDispatcher;
import unnamed.NotifyDispatcher.ChangeListener;
import unnamed.ObjectUtils;
import unnamed.SearchUserRequest;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;
import unnamed.StringUtils;
import unnamed.SyncResponses;
import unnamed.ThreadUtils;
import unnamed.UserInfo;

public final class Contact {
    /**
     * Must be assigned before showAvatarImpl runs for a group or reports a load error, because
     * both paths dereference it directly.
     */
    public static Contact.IconResolver defaultIcons;
    /**
     * TYPE_GROUP is 0, the default value of contactType, so a contact constructed as a group emits
     * nothing from setContactType in the constructor.
     */
    public static int TYPE_GROUP = 0;
    public static int TYPE_PERSON = 1;
    /**
     * Shared by every instance and by the static sync code; it must exist before any Contact is
     * constructed, because the constructor's setters emit through it.
     */
    static NotifyDispatcher<Contact> notifier;
    /**
     * Registry of live contacts keyed by id. Only ids of zero or more are stored, and every write
     * to it is made while holding the map's own lock.
     */
    private static final TreeMap<Long, Contact> contactsById;
    /**
     * Filled and emptied by setRelation and cleared by reset; a contact sits in at most one of
     * acceptedSet and pendingSet, chosen by whether its relation reports isAccepted.
     */
    private static HashSet<Contact> acceptedSet;
    private static HashSet<Contact> pendingSet;
    /**
     * The signed-in user's contact. It starts at id -1, which is never registered, and is replaced
     * with a new object by updateSelf when the user id changes and by reset.
     */
    public static Contact self;
    /**
     * Mirrors the starred flag: setStarred adds or removes the contact here.
     */
    private static HashSet<Contact> flaggedSet;
    /**
     * Two worker threads on which showAvatarImpl runs avatar loading, so the caller's thread does
     * not wait for disk or network.
     */
    private static ExecutorService loadExecutor;
    /**
     * Starts at -1 so the constructor's setContactId(-1) is a no-op and a contact built with a
     * negative id stays out of the registry.
     */
    private long contactId = -1L;
    private int contactType;
    private NameSortKey localName;
    private NameSortKey profileName;
    private NameSortKey remarkName;
    private String bio;
    private String phoneNumber;
    private int gender;
    /**
     * Weak references let cached bitmaps be reclaimed; loadPhoto decodes the disk file again once
     * a reference is cleared. Being transient, they are skipped by Java serialization.
     */
    private transient WeakReference<Bitmap> smallPhotoRef;
    private transient WeakReference<Bitmap> largePhotoRef;
    private boolean starred;
    private CallStatus relation;
    private String aliasName;
    private String description;
    private String sourceNote;
    private String title;
    private Location location;
    private String tagLine;
    private String creditNote;
    private boolean favorite;
    private String tag;
    private String note;
    private String extraInfo;
    /**
     * Filled through addBoxUser, which skips ids already present. For groups it is checked by
     * isOwnedOrBoxed and scanned by removeContact to decide whether a contact is still referenced.
     */
    private final ArrayList<Long> boxUserIds;
    private long ownerId;
    /**
     * The constructor sets in_freedom; only setControlStateFromCode and applyBulkInfo change it,
     * and neither emits a change.
     */
    private Contact.ControlState controlState;
    /**
     * elapsedRealtime stamp of the last download actually started, used by loadAvatarDrawable to
     * throttle network loads.
     */
    long lastLoadTime;
    /**
     * elapsedRealtime stamp of the last large avatar stored from the network; it drives the daily
     * resync when loadAvatarDrawable receives a null force flag.
     */
    long lastAvatarSyncTime;
    /**
     * Per-contact queue that collects avatar listeners while one download is in flight.
     */
    private Contact.PhotoLoadQueue photoLoader;
    private String namePinyin;
    private String phoneticName;
    private String sourceTag;
    private List<String> tags;
    private boolean pinned;

    static {
        // Creates the two photo cache directories that getPhotoPath builds paths into; nothing is
        // created when getCacheDir returns null.
        String cacheDir = CommonUtils.getCacheDir(false);
        if(cacheDir != null) {
            File photoDir = new File(cacheDir + "/" + "contact_photo");
            if(!photoDir.exists()) {
                photoDir.mkdirs();
            }

            File fullPhotoDir = new File(cacheDir + "/" + "contact_photo_full");
            if(!fullPhotoDir.exists()) {
                fullPhotoDir.mkdirs();
            }
        }

        // Order matters: notifier, registry and relation sets must exist before self is
        // constructed, since the constructor's setters emit and setContactId reads the sets.
        // flaggedSet can come later because setStarred(false) on a fresh contact changes nothing.
        notifier = new NotifyDispatcher<>(500L);
        contactsById = new TreeMap<>();
        acceptedSet = new HashSet<>();
        pendingSet = new HashSet<>();
        self = new Contact(-1L, defaultType());
        flaggedSet = new HashSet<>();
        loadExecutor = Executors.newFixedThreadPool(2);
    }

    public final CallStatus getRelation() {
        return this.relation;
    }

    /**
     * Returns false and emits nothing when the same status instance is passed. Otherwise it moves
     * the contact between the relation sets and emits a leave code for the old set and an enter
     * code for the new one: a pending contact becoming accepted emits 102 and then 1. For self,
     * getStatusSet returns null, so no enter or leave codes are emitted although its set
     * membership still changes.
     */
    public final boolean setRelation(CallStatus status) {
        if(this.relation != status) {
            Logger.debug(Long.valueOf(this.contactId), status);
            // Membership must be read before relation is assigned; reading it afterwards would
            // report the new set and lose the leave event.
            HashSet set = this.getStatusSet();
            this.relation = status;
            if(status == null) {
                acceptedSet.remove(this);
                pendingSet.remove(this);
            } else if(status.isAccepted()) {
                acceptedSet.add(this);
                pendingSet.remove(this);
            } else {
                acceptedSet.remove(this);
                pendingSet.add(this);
            }

            // 2/102: left the accepted/pending set, 1/101: entered it
            if(set != null) {
                notifier.emitCode(this, set != acceptedSet?102:2);
            }

            set = this.getStatusSet();
            if(set != null) {
                notifier.emitCode(this, set == acceptedSet?1:101);
            }

            // getOrCreate is called with false here; any existing record is pushed through
            // CallRecord.cache again so its views see the new relation.
            CallRecord rec = CallRecord.getOrCreate(this, false);
            if(rec != null) {
                CallRecord.cache.emit(rec);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives -1 when there is no relation, otherwise the code held in the status's status field;
     * setRelationStatus maps codes back through CallStatus.fromCode.
     */
    public final int getRelationStatus() {
        return this.relation == null?-1:this.relation.status;
    }

    public final void setRelationStatus(int status) {
        this.setRelation(CallStatus.fromCode(status));
    }

    /**
     * With true, an accepted relation counts even when the peer has removed this contact; with
     * false, a peer-removed relation does not count.
     */
    public final boolean isAcceptedFriend(boolean exclContactRemoved) {
        return this.relation != null && this.relation.isAccepted() && (exclContactRemoved || !this.relation.isPeerRemoved());
    }

    /**
     * A contact is visible when any one of these holds: accepted and not peer-removed, in the
     * contact book, its id in IdHolder.ids, a member of a legal or notary group, or pinned.
     */
    public final boolean isVisibleContact() {
        return this.isAcceptedFriend(false) || this.isInContactBook() || IdHolder.ids.contains(this.contactId) || this.isLegalOrNotaryContact() || this.pinned;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public final boolean isSelf() {
        return this == self;
    }

    public final boolean isContactBookMember() {
        return this.isInContactBook();
    }

    /**
     * Precedence is remark name, then local name (only when the contact is in the contact book and
     * the local name is non-empty), then profile name. Lengths are checked on trimmed values, so a
     * remark of only spaces falls through to the next source.
     */
    public final NameSortKey pickNameSource() {
        return this.getRemarkName() != null && this.getRemarkName().length() > 0?this.remarkName:(!this.isInContactBook() || this.getLocalName() == null || this.getLocalName().length() <= 0?this.profileName:this.localName);
    }

    /**
     * Finds the first non-dismissed real-name group that contains this contact and answers whether
     * self is also in that group; later groups are not examined, and no match gives false.
     */
    public final boolean isInContactBook() {
        boolean grpOutter = false;
        Iterator it = Group.getRealNameGroups(false).iterator();

        while(it.hasNext()) {
            Group g = (Group)it.next();
            if(!g.isDismissed() && g.containsMember(this)) {
                grpOutter = g.containsMember(self);
                break;
            }
        }

        return grpOutter;
    }

    /**
     * Matches an open system group named exactly "法律咨询" (legal consultation) or "公证咨询" (notary
     * consultation) that holds this contact in either member role.
     */
    public final boolean isLegalOrNotaryContact() {
        boolean grpOutter = false;
        Iterator it = Group.getAllGroups().iterator();

        while(it.hasNext()) {
            Group g = (Group)it.next();
            if(g.isSysGroup() && g.isOpen() && (g.getName().equals("法律咨询") || g.getName().equals("公证咨询")) && (g.isMemberNotAttacher(this) || g.isMemberAttacher(this))) {
                grpOutter = true;
                break;
            }
        }

        return grpOutter;
    }

    public final long getOwnerId() {
        return this.ownerId;
    }

    /**
     * Returns true only when the value changed and a change was emitted; the other boolean setters
     * in this class follow the same pattern.
     */
    public final boolean setOwnerId(long ownerId) {
        if(this.ownerId != ownerId) {
            this.ownerId = ownerId;
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only groups have an owner here; persons, and groups whose owner id is not in the registry,
     * yield an empty string.
     */
    public final String getOwnerName() {
        Contact owner = this.isGroup()?findById(this.ownerId):null;
        return owner == null?"":owner.getNameOrUnnamed(true);
    }

    /**
     * Joins the names of box users with "、", writing the raw id for ids not in the registry.
     * Example: ids [5, 9] where 5 is a known contact named "A" and 9 is unknown give "A、9"; an
     * empty list gives "".
     */
    public final String getBoxUsersDisplay() {
        String result = "";
        ArrayList userIds = this.boxUserIds;
        if(userIds != null && userIds.size() != 0) {
            for(int i = 0; i < userIds.size(); ++i) {
                Contact c = findById(((Long)userIds.get(i)).longValue());
                if(result.length() > 0) {
                    result = result + "、";
                }

                if(c == null) {
                    result = result + userIds.get(i);
                } else {
                    result = result + c.getNameOrUnnamed(true);
                }
            }

            if(result.length() == 0) {
                result = "<未设置>";
            }
        }

        return result;
    }

    public final ArrayList<Long> getBoxUserIds() {
        return this.boxUserIds;
    }

    /**
     * Unknown ids are created and refreshed from the server; findOrCreate returns null while the
     * database is not ready, so the list can then hold null entries.
     */
    public final ArrayList<Contact> getBoxUsers() {
        ArrayList userList = new ArrayList();
        Iterator it = this.boxUserIds.iterator();

        while(it.hasNext()) {
            Long userId = (Long)it.next();
            userList.add(findOrCreate(userId.longValue(), TYPE_PERSON, true));
        }

        return userList;
    }

    /**
     * A null argument is treated as an empty list. On a change the list is cleared and refilled
     * through addBoxUser, so duplicates in the argument are stored once, and a single change event
     * is emitted.
     */
    public final boolean setBoxUserIds(ArrayList<Long> userIds) {
        if(userIds == null) {
            userIds = new ArrayList();
        }

        if(!CommonUtils.isEqual(this.boxUserIds, userIds)) {
            this.boxUserIds.clear();
            this.addBoxUsers((Collection)userIds);
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: ids [5, 9] give "5;9"; parseBoxUsers reads this format back.
     */
    public final String getBoxUsersString() {
        StringBuilder result = new StringBuilder();

        for(int i = 0; i < this.boxUserIds.size(); ++i) {
            if(i != 0) {
                result.append(";");
            }

            result.append(this.boxUserIds.get(i));
        }

        return result.toString();
    }

    /**
     * Keeps only parts that are all digits and shorter than 16 characters, so every kept value has
     * at most 15 digits and fits in a long. Example: "12;x;34" stores [12, 34]. Any exception is
     * logged and leaves the list as it was.
     */
    public final void parseBoxUsers(String idsString) {
        try {
            if(idsString == null) {
                idsString = "";
            }

            ArrayList ids = new ArrayList();
            String[] parts = idsString.split(";");
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
                String part = parts[i];
                if(CommonUtils.isDigitsOnly(part) && part.length() < 16) {
                    long id = Long.valueOf(part).longValue();
                    ids.add(Long.valueOf(id));
                }
            }

            this.setBoxUserIds(ids);
        } catch (Exception ex) {
            Logger.errorTag(null, ex, "setBoxUsersString error", new Object[0]);
        }

    }

    /**
     * Adds without emitting a change, so callers such as syncRemarks persist or notify afterwards.
     */
    public final void addBoxUser(long uid) {
        if(!this.boxUserIds.contains(Long.valueOf(uid))) {
            this.boxUserIds.add(Long.valueOf(uid));
        }

    }

    public final void addBoxUsers(Collection<Long> uids) {
        Iterator it = uids.iterator();

        while(it.hasNext()) {
            Long uid = (Long)it.next();
            this.addBoxUser(uid.longValue());
        }

    }

    /**
     * The id is boxed to a Long, so ArrayList.remove(Object) removes by value rather than by
     * index; no change is emitted.
     */
    public final void removeBoxUser(Contact user) {
        this.boxUserIds.remove(Long.valueOf(user.contactId));
    }

    /**
     * Only groups can match. owned checks whether self is the owner, boxed checks whether self's
     * id is in the box user list; with both flags false the result is false.
     */
    public final boolean isOwnedOrBoxed(boolean owned, boolean boxed) {
        return this.isGroup() && (owned && this.ownerId == self.contactId || boxed && this.boxUserIds != null && this.boxUserIds.contains(Long.valueOf(self.contactId)));
    }

    public final String getAliasName() {
        return this.aliasName;
    }

    public final boolean setAliasName(String aliasName) {
        if(!CommonUtils.isEqual(this.aliasName, aliasName)) {
            this.aliasName = aliasName;
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    public final String getDescription() {
        return this.description;
    }

    public final boolean setDescription(String description) {
        if(!CommonUtils.isEqual(this.description, description)) {
            this.description = description;
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    public final String getSourceNote() {
        return this.sourceNote;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Location getLocation() {
        return this.location;
    }

    /**
     * Builds a new Location with the "gps" provider and emits code 113 only when ObjectUtils.equal
     * reports it differs from the stored one.
     */
    public final void setLocation(double latitude, double longitude) {
        Location loc = new Location("gps");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        if(!ObjectUtils.equal(this.location, loc)) {
            this.location = loc;
            notifier.emitCode(this, 113);
        }

    }

    /**
     * setTagLine, setCreditNote and setTag store the value without comparing or notifying, so
     * listeners are not told of these changes.
     */
    public final void setTagLine(String tagLine) {
        this.tagLine = tagLine;
    }

    public final void setCreditNote(String creditNote) {
        this.creditNote = creditNote;
    }

    public final boolean isFavorite() {
        return this.favorite;
    }

    /**
     * Emits code 113 rather than a plain change, and only when the flag actually flips.
     */
    public final void setFavorite(boolean favorite) {
        if(this.favorite != favorite) {
            this.favorite = favorite;
            notifier.emitCode(this, 113);
        }

    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getNote() {
        return this.note;
    }

    /**
     * Setting pinned makes isVisibleContact true; nothing in this class clears it, and no event is
     * emitted.
     */
    public final void pin() {
        this.pinned = true;
    }

    /**
     * Null is normalised to "" so that null and empty compare equal and do not trigger a second
     * event.
     */
    public final void setNote(String note) {
        if(note == null) {
            note = "";
        }

        if(!CommonUtils.isEqual(this.note, note)) {
            this.note = note;
            notifier.emit(this);
        }

    }

    /**
     * "UC" selects under_control and "NC" in_freedom; any other code leaves the state unchanged,
     * and a null code throws NullPointerException.
     */
    public final void setControlStateFromCode(String stateCode) {
        if(stateCode.equals("UC")) {
            this.controlState = Contact.ControlState.under_control;
        } else if(stateCode.equals("NC")) {
            this.controlState = Contact.ControlState.in_freedom;
        }

    }

    public final void applyBulkInfo(Contact.ControlState controlState) {
        this.controlState = controlState;
    }

    public final boolean isUnderControl() {
        return this.controlState == Contact.ControlState.under_control;
    }

    public static void addListener(ChangeListener<Contact> l) {
        notifier.addListener(l);
    }

    public static void removeListener(ChangeListener<Contact> l) {
        notifier.removeListener(l);
    }

    /**
     * Reports which relation set currently holds this contact; self and contacts in neither set
     * give null, which suppresses the enter and leave codes.
     */
    private HashSet<Contact> getStatusSet() {
        HashSet set = null;
        if(this != self) {
            if(acceptedSet.contains(this)) {
                set = acceptedSet;
            } else if(pendingSet.contains(this)) {
                set = pendingSet;
            }
        }

        return set;
    }

    private Contact(long id, int type) {
        this(id, type, "", "", "");
    }

    /**
     * The name keys, box list and photo queue are created before any setter runs, because the
     * setters call into them. setContactId registers ids of zero or more, and setGender(-1) emits
     * a change since gender starts at 0.
     */
    private Contact(long id, int type, String localName, String profileName, String phoneNumber) {
        this.localName = new NameSortKey();
        this.profileName = new NameSortKey();
        this.remarkName = new NameSortKey();
        this.boxUserIds = new ArrayList();
        this.controlState = Contact.ControlState.in_freedom;
        this.lastLoadTime = 0L;
        this.lastAvatarSyncTime = 0L;
        this.photoLoader = new Contact.PhotoLoadQueue();
        this.setContactId(id);
        this.setContactType(type);
        this.setLocalName(localName);
        this.setProfileName(profileName);
        this.setGender(-1);
        this.setPhoneNumber(phoneNumber);
        this.setStarred(false);
    }

    /**
     * Decides whether a fresh self is a person or a group, based on Defaults.isPersonMode.
     */
    private static int defaultType() {
        return Defaults.isPersonMode()?TYPE_PERSON:TYPE_GROUP;
    }

    /**
     * Construction registers the id through setContactId, which asserts the id is free, so this
     * must not be called for an id already in the registry. With save set, the row is written with
     * REPLACE.
     */
    public static Contact createContact(long id, int type, boolean save) {
        Contact c = new Contact(id, type);
        if(save) {
            PhoneCallDatabase.getInstance().saveContact(c, PhoneCallDatabase.ConflictPolicy.REPLACE);
        }

        return c;
    }

    public final long getContactId() {
        return this.contactId;
    }

    public final String getContactIdString() {
        return String.valueOf(this.contactId);
    }

    /**
     * Runs under the registry lock. It asserts the new id is unused (junit Assert throws
     * AssertionFailedError otherwise), unregisters the old id and brackets the change with leave
     * and enter codes for the contact's relation set. Example: an accepted contact moving from 7
     * to 42 emits 2, is registered under 42, then emits 1. Negative ids are not registered.
     */
    public final void setContactId(long contactId) {
        synchronized(contactsById) {
            if(this.contactId != contactId) {
                Assert.assertTrue(String.format(Locale.getDefault(), "id=%d", new Object[]{Long.valueOf(contactId)}), !contactsById.containsKey(Long.valueOf(contactId)));
                contactsById.remove(Long.valueOf(this.contactId));
                HashSet statsSet = this.getStatusSet();
                if(statsSet != null) {
                    notifier.emitCode(this, statsSet == acceptedSet?2:102);
                }

                this.contactId = contactId;
                if(this.contactId >= 0L) {
                    contactsById.put(Long.valueOf(this.contactId), this);
                }

                statsSet = this.getStatusSet();
                if(statsSet != null) {
                    notifier.emitCode(this, statsSet != acceptedSet?101:1);
                }
            }
        }
    }

    public final int getContactType() {
        return this.contactType;
    }

    public final boolean setContactType(int contactType) {
        if(this.contactType != contactType) {
            this.contactType = contactType;
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    public final boolean isGroup() {
        return this.contactType == TYPE_GROUP;
    }

    public final boolean isPerson() {
        return this.contactType == TYPE_PERSON;
    }

    /**
     * Groups never report a local name; persons get the stored name trimmed.
     */
    public final String getLocalName() {
        return this.isGroup()?"":this.localName.getName().trim();
    }

    /**
     * Hidden (empty) unless the contact is self or is in the contact book.
     */
    public final String getVisibleLocalName() {
        return !this.isSelf() && !this.isInContactBook()?"":this.getLocalName();
    }

    /**
     * Stores the name untrimmed; the getters trim on read.
     */
    public final boolean setLocalName(String localName) {
        if(localName == null) {
            localName = "";
        }

        if(!CommonUtils.isEqual(this.localName.getName(), localName)) {
            this.localName.setName(localName);
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    public final String getProfileName() {
        return this.profileName.getName().trim();
    }

    public final boolean setProfileName(String profileName) {
        if(profileName == null) {
            profileName = "";
        }

        if(!CommonUtils.isEqual(this.profileName.getName(), profileName)) {
            this.profileName.setName(profileName);
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    public final String getDisplayName() {
        return this.getNameOrUnnamed(true);
    }

    /**
     * Takes the raw, untrimmed name from pickNameSource. When it is empty and forDisplay is true,
     * the placeholder "<未命名>" (unnamed) is returned instead; with false, an empty string can come
     * back.
     */
    public final String getNameOrUnnamed(boolean forDisplay) {
        String name = this.pickNameSource().getName();
        return (name == null || name.length() == 0) && forDisplay?"<未命名>":name;
    }

    /**
     * Uses false so that the placeholder does not count as a name.
     */
    public final boolean hasName() {
        String name = this.getNameOrUnnamed(false);
        return name != null && name.length() > 0;
    }

    public final int getGender() {
        return this.gender;
    }

    /**
     * Codes as read by the accessors below: 1 is male, 2 is female, anything else is undisclosed;
     * the constructor starts at -1.
     */
    public final void setGender(int gender) {
        if(this.gender != gender) {
            this.gender = gender;
            notifier.emit(this);
        }

    }

    public final boolean isFemale() {
        return this.gender == 2;
    }

    public final boolean isMale() {
        return this.gender == 1;
    }

    /**
     * Example: 1 gives "男", 2 gives "女", and any other value, including -1 and 0, gives "性别保密"
     * (gender undisclosed).
     */
    public final String getGenderLabel() {
        switch(this.gender) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "性别保密";
        }
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * In international mode a contact outside the contact book shows no number. Otherwise a
     * non-empty phoneNumber is used, and every remaining path yields an empty string.
     */
    public final String getPhoneNumberForDisplay(boolean internationMode) {
        String num;
        if(internationMode && !this.isInContactBook()) {
            num = "";
        } else if(this.phoneNumber != null && this.phoneNumber.length() > 0) {
            num = this.phoneNumber;
        } else if(this.isGroup()) {
            num = "";
        } else {
            num = this.phoneNumber == null?"":this.phoneNumber;
        }

        // Strips the prefix that AppSettings builds from "86" when the number starts with it,
        // leaving the rest of the number.
        String prefix = AppSettings.getInstance().toInternationalNumber("86", false);
        return num.startsWith(prefix)?num.substring(prefix.length()):num;
    }

    /**
     * Unlike the name setters, there is no null normalisation, so null and "" count as different
     * values.
     */
    public final boolean setPhoneNumber(String phoneStr) {
        if(!CommonUtils.isEqual(this.phoneNumber, phoneStr)) {
            this.phoneNumber = phoneStr;
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    public final String getRemarkName() {
        return this.remarkName.getName().trim();
    }

    public final boolean setRemarkName(String remarkName) {
        if(remarkName == null) {
            remarkName = "";
        }

        if(!CommonUtils.isEqual(this.remarkName.getName(), remarkName)) {
            this.remarkName.setName(remarkName);
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    public final String getBio() {
        return this.bio == null?"":this.bio.trim();
    }

    public final boolean setBio(String bio) {
        if(!CommonUtils.isEqual(this.bio, bio)) {
            this.bio = bio;
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: id 42 gives cacheDir + "/contact_photo/42.jpg" for the small photo and cacheDir +
     * "/contact_photo_full/42.jpg" for the large one.
     */
    public final String getPhotoPath(boolean largeVersion) {
        String cacheDir = CommonUtils.getCacheDir(false);
        return cacheDir + String.format("/contact_photo%s/%d.jpg", new Object[]{largeVersion?"_full":"", this.contactId});
    }

    private Uri getPhotoUri(boolean largeVersion) {
        return Uri.fromFile(new File(this.getPhotoPath(largeVersion)));
    }

    /**
     * Small photos use a 64 pixel target and large ones 512. A live weak reference is returned
     * directly; otherwise the cached file is decoded and the reference refreshed.
     */
    public final Bitmap loadPhoto(boolean largeVersion) {
        Bitmap bitmap = null;
        int size = largeVersion?512:64;
        if(largeVersion) {
            if(this.largePhotoRef != null) {
                bitmap = (Bitmap)this.largePhotoRef.get();
            }

            if(bitmap == null) {
                bitmap = BitmapUtils2.decodeSampledBitmap(this.getPhotoUri(largeVersion).getPath(), size, size);
                // A failed decode clears the reference, so the next call tries the disk again.
                this.largePhotoRef = bitmap == null?null:new WeakReference(bitmap);
            }

            return bitmap;
        } else {
            if(this.smallPhotoRef != null) {
                bitmap = (Bitmap)this.smallPhotoRef.get();
            }

            if(bitmap == null) {
                bitmap = BitmapUtils2.decodeSampledBitmap(this.getPhotoUri(largeVersion).getPath(), size, size);
                this.smallPhotoRef = bitmap == null?null:new WeakReference(bitmap);
            }

            return bitmap;
        }
    }

    public final void setPhotoFromUri(Uri photoUri) {
        this.setPhotoBitmap(BitmapUtils2.decodeSampledBitmap(photoUri.getPath(), 512, 512));
    }

    /**
     * A null bitmap clears both in-memory photos and emits only when one of them was set; the disk
     * files are left in place.
     */
    public final void setPhotoBitmap(Bitmap newPhoto) {
        if(newPhoto == null) {
            if(this.smallPhotoRef != null || this.largePhotoRef != null) {
                this.smallPhotoRef = null;
                this.largePhotoRef = null;
                notifier.emit(this);
            }

        } else {
            int w = newPhoto.getWidth();
            int h = newPhoto.getHeight();
            int size = 64;
            Bitmap bitmap0;
            // Scaling is to a fixed square, so aspect ratio is not kept. A source at most 512 on
            // both sides is used as is for the large slot.
            if(w > 512 || h > 512) {
                int smallPic = 512;
                bitmap0 = Bitmap.createScaledBitmap(newPhoto, smallPic, smallPic, true);
            } else {
                bitmap0 = newPhoto;
            }

            this.largePhotoRef = new WeakReference(bitmap0);
            Bitmap bitmap;
            if(w > size || h > size) {
                bitmap = Bitmap.createScaledBitmap(newPhoto, size, size, true);
            } else {
                bitmap = newPhoto;
            }

            this.smallPhotoRef = new WeakReference(bitmap);
            // The small file is always written; the large file is written only when the source
            // exceeds 64 in some dimension. Example: a 300x200 source writes both files, while a
            // 50x50 source uses the original for both slots and writes only the small file.
            BitmapUtils2.saveBitmapAsJpeg(bitmap, this.getPhotoPath(false));
            if(w > size || h > size) {
                BitmapUtils2.saveBitmapAsJpeg(bitmap0, this.getPhotoPath(true));
            }

            notifier.emit(this);
        }
    }

    public final boolean isStarred() {
        return this.starred;
    }

    /**
     * Keeps flaggedSet in step, then emits a plain change followed by code 111 when starring or
     * 112 when unstarring.
     */
    public final boolean setStarred(boolean starred) {
        if(this.starred != starred) {
            this.starred = starred;
            if(starred) {
                flaggedSet.add(this);
            } else {
                flaggedSet.remove(this);
            }

            notifier.emit(this);
            notifier.emitCode(this, starred? 111:112);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignores null info or negative ids. Exceptions anywhere below are logged and leave self as it
     * was at that point.
     */
    public static void updateSelf(UserInfo myInfo) {
        if(myInfo != null && myInfo.getUserId() >= 0L) {
            PhoneCallDatabase db = PhoneCallDatabase.getInstance();
            try {
                long newId = myInfo.getUserId();
                // self must still be the unsigned placeholder or hold the id the database stores
                // for the current user.
                Assert.assertTrue(self.contactId == -1L || self.contactId == db.getMyselfId());
                // new id is the current small self id offset by 10010000000: reset the local data
                if(newId == self.contactId + 10010000000L && self.contactId >= 0L && self.contactId < 100000000L) {
                    db.setMyselfId(newId);
                    db.resetData();
                    // Release builds end the process here right after the data reset; debug builds
                    // only assert.
                    if(Defaults.isDebug()) {
                        Assert.assertEquals(false, newId > 100000000L);
                    } else {
                        System.exit(0);
                    }

                } else {
                    // Under the registry lock the old self row and registry entry are removed and
                    // a fresh Contact takes its place; the old object's relation, star and photo
                    // fields are not carried over.
                    if(newId != self.contactId) {
                        Logger.infoFormat("my id: %d -> %d", new Object[]{Long.valueOf(self.contactId), Long.valueOf(newId)});
                        synchronized(contactsById) {
                            PhoneCallDatabase.getInstance().setMyselfId(newId);
                            db.deleteContact(self);
                            contactsById.remove(Long.valueOf(self.contactId));
                            self = new Contact(newId, defaultType());
                        }
                    }

                    self.setLocalName(myInfo.getName());
                    self.setProfileName(myInfo.getNickName());
                    self.setNamePinyin(myInfo.getNamePinyin());
                    // Sex codes 0, 1 and 2 are copied as they are; any other value is stored as 0.
                    switch(myInfo.getSex()) {
                        case 0:
                            self.setGender(0);
                            break;
                        case 1:
                            self.setGender(1);
                            break;
                        case 2:
                            self.setGender(2);
                            break;
                        default:
                            self.setGender(0);
                            break;
                    }

                    self.setBio(myInfo.getBio());
                    self.setNote(myInfo.getNote());
                    Logger.info(new Object[]{"myself_contact:" + myInfo.getNote() + "myInfo.getSex()" + myInfo.getSex()});
                    self.setSourceTag(myInfo.getSourceTag());
                    self.tags = myInfo.getTags();
                    // Only a group self with a non-empty box user marks boxHasUser; nothing here
                    // sets it back to false.
                    if(self.isGroup() && !StringUtils.isEmpty(myInfo.getBoxUser())) {
                        AppSettings.getInstance().boxHasUser.setValue(Boolean.valueOf(true));
                    }
                    self.setPhoneticName(myInfo.getPhoneticName());
                    db.saveContact(self, PhoneCallDatabase.ConflictPolicy.REPLACE);
                }
            } catch (Exception ex) {
                Logger.errorThrowable(null, ex);
            }

        }
    }

    /**
     * Gives null while the database is not ready, even for ids already in the registry, and reads
     * the map without taking its lock.
     */
    public static Contact findById(long id) {
        return !PhoneCallDatabase.isReady()?null:(Contact)contactsById.get(Long.valueOf(id));
    }

    /**
     * Only strings made entirely of digits are looked up; null or anything else gives null.
     */
    public static Contact findByIdText(String idStr) {
        return idStr != null && idStr.matches("[0-9]+")? findById(Long.valueOf(idStr).longValue()):null;
    }

    public static Contact getOrCreate(long id, int contactType) {
        return findOrCreate(id, contactType, true);
    }

    /**
     * Returns the registered contact when present. Otherwise, for a non-negative id, it creates
     * and saves a new contact and, when refresh is true, starts a server refresh for it. Negative
     * unknown ids, or a database that is not ready, give null.
     */
    public static Contact findOrCreate(long id, int contactType, boolean refresh) {
        Contact c = null;
        if(PhoneCallDatabase.isReady()) {
            synchronized(contactsById) {
                if(contactsById.containsKey(Long.valueOf(id))) {
                    c = (Contact)contactsById.get(Long.valueOf(id));
                } else if(id >= 0L) {
                    c = createContact(id, contactType, PhoneCallDatabase.isReady());
                    if(refresh) {
                        c.refreshFromServer(false, (RequestCallbacks.EmptyCallback)null);
                    }
                }
            }
        }

        return c;
    }

    /**
     * Long.valueOf throws NumberFormatException for text that is not a number.
     */
    public static Contact getOrCreateByIdText(String idText, int type) {
        return findOrCreate(Long.valueOf(idText).longValue(), type, true);
    }

    /**
     * Returns a copy taken under the lock, so callers may iterate it without locking.
     */
    public static Collection<Contact> getAllContacts() {
        synchronized(contactsById) {
            return new HashSet(contactsById.values());
        }
    }

    /**
     * Returns the live set, not a copy; it changes as setRelation runs.
     */
    public static HashSet<Contact> getAcceptedSet() {
        return acceptedSet;
    }

    /**
     * Only group-type contacts are returned, and only when they are accepted (peer-removed still
     * counts) or in the contact book.
     */
    public static Collection<? extends Contact> getVisibleContacts() {
        synchronized(contactsById) {
            HashSet eligibles = new HashSet();
            Iterator it = contactsById.values().iterator();

            while(it.hasNext()) {
                Contact t = (Contact)it.next();
                if(t.isGroup()) {
                    if(t.isAcceptedFriend(true)) {
                        eligibles.add(t);
                    } else if(t.isInContactBook()) {
                        eligibles.add(t);
                    }
                }
            }

            return eligibles;
        }
    }

    public static HashSet<Contact> getStarredSet() {
        return flaggedSet;
    }

    /**
     * Clears the registry and all three sets and installs a fresh unregistered self; no leave
     * events are emitted for the removed members.
     */
    public static void reset() {
        Logger.warn();
        synchronized(contactsById) {
            contactsById.clear();
        }

        acceptedSet.clear();
        pendingSet.clear();
        flaggedSet.clear();
        self = new Contact(-1L, defaultType());
    }

    /**
     * Null input gives null. Each entry is looked up or created with a server refresh, typed from
     * "PERSON" case-insensitively, and given its nickname; an entry that throws, for example
     * because findOrCreate returned null while the database was not ready, is logged and left out.
     */
    public static ArrayList<Contact> fromRemoteList(SearchUserRequest.UserInfo[] remoteContacts) {
        ArrayList list = null;
        if(remoteContacts != null) {
            list = new ArrayList();
            int count = remoteContacts.length;

            for(int i = 0; i < count; ++i) {
                SearchUserRequest.UserInfo rc = remoteContacts[i];
                Contact c = null;

                try {
                    long id = rc.getUserId();
                    c = findById(id);
                    if(c == null) {
                        c = findOrCreate(id, TYPE_PERSON, true);
                    }

                    if("PERSON".equalsIgnoreCase(rc.getType())) {
                        c.setContactType(TYPE_PERSON);
                    } else {
                        c.setContactType(TYPE_GROUP);
                    }

                    c.setProfileName(rc.getNickName());
                } catch (Exception ex) {
                    Logger.errorThrowable(null, ex);
                    continue;
                }

                list.add(c);
            }
        }

        return list;
    }

    /**
     * Applies the friend and removed lists through parseRelations first, then drops the relation
     * of any accepted contact the server no longer lists as a friend. Finally the server flag is
     * stored under "contactListServerFlag".
     */
    static void syncFriendList(JsonObject payload) {
        SyncResponses.FriendList obj = Defaults.gson.fromJson(payload, SyncResponses.FriendList.class);
        if(obj != null) {
            PhoneCallDatabase db = PhoneCallDatabase.getInstance();

            try {
                Set friendIds = parseRelations(obj.getFriends());
                Set removedSet = parseRelations(obj.getRemoved());
                // The snapshot is taken after parsing, so contacts just marked accepted are
                // included and are kept by the friendIds check.
                Object[] accepted = acceptedSet.toArray();
                int count = accepted.length;

                for(int i = 0; i < count; ++i) {
                    Contact c = (Contact)accepted[i];
                    if(!friendIds.contains(Long.valueOf(c.contactId))) {
                        // A peer-removed contact that the server lists in the removed list keeps
                        // its relation instead of being cleared.
                        if(c.relation.isPeerRemoved() && removedSet.contains(Long.valueOf(c.contactId))) {
                            continue;
                        }

                        c.setRelation((CallStatus)null);
                        db.updateContact(c);
                    }
                }

                String serverFlag = obj.getServerFlag();
                CallRecordManager.getInstance();
                PhoneCallDatabase.getInstance().setSetting("contactListServerFlag", serverFlag);
            } catch (Exception ex) {
                Logger.errorThrowable(null, ex);
            }

        }
    }

    /**
     * Returns the ids of all kept entries, setting each contact's relation and persisting it along
     * the way. Non-Relation items, ids below 100000000 and self's id are skipped.
     */
    private static Set<Long> parseRelations(List relations) {
        HashSet set = new HashSet();
        if(relations != null) {
            Iterator it = relations.iterator();

            while(it.hasNext()) {
                Object item = it.next();
                if(!(item instanceof SyncResponses.FriendList.Relation)) {
                    continue;
                }

                SyncResponses.FriendList.Relation rel = (SyncResponses.FriendList.Relation)item;
                long uid = rel.getUserId();
                if(uid >= 100000000L && uid != self.contactId) {
                    set.add(Long.valueOf(uid));
                    Contact c = findOrCreate(uid, TYPE_PERSON, false);
                    if(c != null) {
                        // Friend entries carry a remark name and a starred flag, which is true
                        // only for the text "true" in any case, and are marked ACCEPTED.
                        if(rel instanceof SyncResponses.FriendList.Friend) {
                            SyncResponses.FriendList.Friend arel = (SyncResponses.FriendList.Friend)rel;
                            c.setRemarkName(arel.getRemarkName());
                            c.setStarred("true".equalsIgnoreCase(arel.getStarred()));
                            c.setRelation(CallStatus.ACCEPTED);
                        } else {
                            SyncResponses.FriendList.Request brel = (SyncResponses.FriendList.Request)rel;
                            String state = brel.getState();
                            // Any other entry is treated as a request: a non-null state other than
                            // "break" is SEND_PENDING, while null or "break" is PEER_REMOVED.
                            if(state != null && !state.equals("break")) {
                                c.setRelation(CallStatus.SEND_PENDING);
                            } else {
                                c.setRelation(CallStatus.PEER_REMOVED);
                            }
                        }

                        PhoneCallDatabase.getInstance().updateContact(c);
                    }
                }
            }
        }

        return set;
    }

    /**
     * For each detail user, creates the contact if needed without a refresh, then copies nickname,
     * type, name, third-party id and flag and persists the contact.
     */
    static void applyDetailResult(ContactDetailRequest.DetailResult result) {
        if(result != null && result.users != null) {
            for(ContactDetailRequest.DetailResult.DetailUser u : result.users) {
                Contact c = findOrCreate(CommonUtils.parseLong(u.id), TYPE_PERSON, false);
                if(c != null) {
                    c.setProfileName(u.nickname);
                    c.setContactType(CommonUtils.equalsIgnoreCase(u.type, "PERSON")?TYPE_PERSON:TYPE_GROUP);
                    c.setLocalName(u.name);
                    String sourceNote = u.tpUserId;
                    // sourceNote has no setter, so the change is compared and emitted inline.
                    if(!CommonUtils.isEqual(c.sourceNote, sourceNote)) {
                        c.sourceNote = sourceNote;
                        notifier.emit(c);
                    }
                    // extraInfo is replaced without emitting a change.
                    c.extraInfo = u.flag;
                    PhoneCallDatabase.getInstance().updateContact(c);
                }
            }

        }
    }

    /**
     * Writes to the database only when the profile name actually changed; returns the contact, or
     * null if none could be created.
     */
    private static Contact applyNameUpdate(long userId, String nickName) {
        Contact con = findById(userId);
        if(con == null) {
            con = findOrCreate(userId, TYPE_PERSON, false);
        }

        if(con != null && con.setProfileName(nickName)) {
            PhoneCallDatabase.getInstance().updateContact(con);
        }

        return con;
    }

    /**
     * For each group entry, sets the chief as owner, replaces the box users with the assistants
     * when that list is present, sets the alias when present and persists the group. The nicknames
     * of chief and assistants are applied to their own contacts.
     */
    static void syncRemarks(JsonObject payload) {
        SyncResponses.GroupChiefList obj = Defaults.gson.fromJson(payload, SyncResponses.GroupChiefList.class);
        if(obj != null && obj.getGroups() != null) {
            for(SyncResponses.GroupChiefList.GroupChief groupChief : obj.getGroups()) {
                Contact group = findOrCreate(groupChief.getGroupId(), TYPE_GROUP, false);
                if(group != null) {
                    SyncResponses.GroupChiefList.GroupChief.Member chief = groupChief.getChief();
                    if(chief != null) {
                        group.setOwnerId(chief.getUserId());
                        applyNameUpdate(chief.getUserId(), chief.getNickName());
                    }

                    if(groupChief.getAssistants() != null) {
                        // Clearing first emits a single change when the old list was non-empty;
                        // the following addBoxUser calls add silently.
                        group.setBoxUserIds((ArrayList)null);

                        for(SyncResponses.GroupChiefList.GroupChief.Member assist : groupChief.getAssistants()) {
                            group.addBoxUser(assist.getUserId());
                            applyNameUpdate(assist.getUserId(), assist.getNickName());
                        }
                    }

                    if(groupChief.getAlias() != null) {
                        group.setAliasName(groupChief.getAlias());
                    }

                    PhoneCallDatabase.getInstance().updateContact(group);
                }
            }

        }
    }

    /**
     * With force, extraInfo is cleared before the request. After loadDetail succeeds, a group also
     * runs syncDetail, which then reports to callback, while a person reports success directly; a
     * failure passes its code through.
     */
    public final void refreshFromServer(boolean force, final RequestCallbacks.EmptyCallback callback) {
        if(force) {
            this.extraInfo = null;
        }

        final ListItem item = CallRecordItem.wrap(this);
        ServiceHolder.getInstance().getParticipantService().loadDetail(item, new RequestCallbacks.EmptyCallback() {
            @Override
            protected final void onSuccessSimple() {
                if(Contact.this.isGroup()) {
                    ServiceHolder.getInstance().getParticipantService().syncDetail(item, callback);
                } else if(callback != null) {
                    callback.onSuccess((Object)null);
                }

            }

            @Override
            protected final void onFailureCode(int code) {
                if(callback != null) {
                    callback.onFailure(code, (Object)null);
                }

            }
        });
    }

    @Override
    public final String toString() {
        // Example: id 42 gives "Contact@" followed by the hex hash code and ":42".
        return "Contact@" + Integer.toHexString(this.hashCode()) + ":" + this.contactId;
    }

    /**
     * Uses the first character of the chosen name's sort key, upper-cased, when it is A to Z
     * (codes 65 to 90); anything else gives '#'. Example: "zhang" gives 'Z', "3abc" gives '#'.
     */
    public final Character getInitialLetter() {
        Character result = (Character)'#';
        String key = this.pickNameSource().getSortKey();
        if(key != null && key.length() != 0) {
            char head = Character.toUpperCase(key.charAt(0));
            if(head >= 65 && head <= 90) {
                result = Character.valueOf(head);
            }
        }

        return result;
    }

    public final String getNamePinyin() {
        return this.namePinyin;
    }

    public final void setNamePinyin(String namePinyin) {
        if(namePinyin == null) {
            namePinyin = "";
        }

        if(!CommonUtils.isEqual(this.namePinyin, namePinyin)) {
            this.namePinyin = namePinyin;
            notifier.emit(this);
        }

    }

    public final String getPhoneticName() {
        return this.phoneticName;
    }

    public final void setPhoneticName(String phoneticName) {
        if(phoneticName == null) {
            phoneticName = "";
        }

        if(!CommonUtils.isEqual(this.phoneticName, phoneticName)) {
            this.phoneticName = phoneticName;
            notifier.emit(this);
        }

    }

    public final String getSourceTag() {
        return this.sourceTag;
    }

    public final boolean setSourceTag(String sourceTag) {
        if(!CommonUtils.isEqual(this.sourceTag, sourceTag)) {
            this.sourceTag = sourceTag;
            notifier.emit(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only positive ids other than self are removed. The relation, chat session and call record
     * are always cleared; the contact leaves the registry and the database only when no group
     * lists it as a member and no group contact names it as owner or box user, otherwise it is
     * just updated.
     */
    public final void removeContact() {
        Logger.errorFormat("id=%d", new Object[]{Long.valueOf(this.contactId)});
        if(this.contactId > 0L && !this.equals(self)) {
            PhoneCallDatabase db = PhoneCallDatabase.getInstance();
            // Clearing the relation first emits the leave code and drops the contact from the
            // relation sets before anything is deleted.
            this.setRelation((CallStatus)null);
            ChatSession session = ChatSession.findByContact(this, false);
            if(session != null) {
                ChatSession.delete(session);
            }

            CallRecord rec = CallRecord.getOrCreate(this, false);
            if(rec != null) {
                CallRecord.removeRecord(rec);
            }

            // still referenced by a group membership, as owner or as box user
            boolean unreferenced = true;
            Iterator it = Group.getAllGroups().iterator();

            while(it.hasNext()) {
                Group grp = (Group)it.next();
                if(grp.getMembers().contains(this)) {
                    unreferenced = false;
                    break;
                }
            }

            if(unreferenced) {
                it = getAllContacts().iterator();

                while(it.hasNext()) {
                    Contact c = (Contact)it.next();
                    if(c.isGroup() && (c.ownerId == this.contactId || c.boxUserIds.contains(Long.valueOf(this.contactId)))) {
                        unreferenced = false;
                        break;
                    }
                }
            }

            if(unreferenced) {
                synchronized(contactsById) {
                    contactsById.remove(Long.valueOf(this.contactId));
                    db.deleteContact(this);
                }
            } else {
                db.updateContact(this);
            }

        }
    }

    /**
     * Adds a local text message saying the contact has been added and chatting can start, using
     * the display name.
     */
    private void notifyFriendAdded() {
        ChatMessage.createTextMessage(this, String.format("你已添加了%s，现在可以开始聊天了", new Object[]{this.getNameOrUnnamed(true)}));
    }

    /**
     * Only for positive ids other than self. A "desc" of "ok" (any case) means the request went
     * through. Peer-removed becomes SEND_PENDING; a received request becomes RECV_ACCEPTED;
     * otherwise an ok reply becomes SEND_ACCEPTED and no relation at all becomes SEND_PENDING. The
     * two accepted transitions also post the added-friend message, and only when the status
     * actually changes.
     */
    public final void handleAcceptResponse(JSONObject jsonObj, String comment) {
        if(this.contactId > 0L && !this.equals(self)) {
            PhoneCallDatabase db = PhoneCallDatabase.getInstance();
            boolean bSendRequest = JsonUtils.optString(jsonObj, "desc", "").equalsIgnoreCase("ok");
            CallRecord rec = CallRecord.getOrCreate(this, true);
            if(comment != null) {
                rec.setNote(comment);
            }

            CallStatus relation = this.relation;
            if(relation != null && relation.isPeerRemoved()) {
                this.setRelation(CallStatus.SEND_PENDING);
            } else if(relation != null && relation.isRecvRequest()) {
                if(relation != CallStatus.RECV_ACCEPTED) {
                    this.setRelation(CallStatus.RECV_ACCEPTED);
                    this.notifyFriendAdded();
                }
            } else if(bSendRequest) {
                if(relation != CallStatus.SEND_ACCEPTED) {
                    this.setRelation(CallStatus.SEND_ACCEPTED);
                    this.notifyFriendAdded();
                }
            } else if(relation == null) {
                this.setRelation(CallStatus.SEND_PENDING);
            }

            db.saveContact(this, PhoneCallDatabase.ConflictPolicy.REPLACE);
            // When self is a group, an accepted record is removed instead of being stored as a
            // friendship request.
            if(self.isGroup() && rec.isAccepted()) {
                CallRecord.removeRecord(rec);
            } else {
                db.saveFriendshipRequest(rec);
            }

        }
    }

    /**
     * Handles an incoming add-friend event for positive ids other than self. A group self that
     * receives a "bind" add type, or a deputy receiving from its main user, accepts at once and
     * replies to the server; every other case updates the relation from "desc" and the current
     * status and stores or removes the record.
     */
    public final void handleAddResponse(JSONObject jsonObj) {
        if(this.contactId > 0L && !this.equals(self)) {
            PhoneCallDatabase db = PhoneCallDatabase.getInstance();
            boolean bAccepted = JsonUtils.optString(jsonObj, "desc", "").equalsIgnoreCase("ok");
            final String comment = JsonUtils.optString(jsonObj, "comment", (String)null);
            CallRecord rec = CallRecord.getOrCreate(this, true);
            rec.setNote(comment);
            CallStatus relation = this.relation;
            if(self.isGroup()) {
                // True only when running as deputy and this contact's id equals the main user id.
                boolean fromMain = AppContext.isDeputy() && String.valueOf(this.contactId).equals(AppContext.getMainUserId());
                if(fromMain) {
                    Logger.info(new Object[]{" deputy recieved the add-friend request from main"});
                }

                String action = JsonUtils.optString(jsonObj, "addtype", (String)null);
                if(action != null && action.equalsIgnoreCase("bind") || fromMain) {
                    this.setRelation(CallStatus.RECV_ACCEPTED);
                    rec.setTime(Calendar.getInstance());
                    db.saveContact(this, PhoneCallDatabase.ConflictPolicy.REPLACE);
                    db.saveFriendshipRequest(rec);
                    Assert.assertTrue(self.isGroup());
                    if(self.isGroup()) {
                        ChatMessage.createTextMessage(this, String.format("%s通过扫码添加你为好友，现在可以开始聊天了.", new Object[]{this.getNameOrUnnamed(true)}));
                    }

                    // Confirms the add on the server; its reply goes through handleAcceptResponse
                    // with the original comment, and failures are ignored.
                    HttpApi.addFriend(true, this.contactId, this.contactType, this.getProfileName(), (String)null, (String)null, new HttpApi.JsonCallback() {
                        @Override
                        public final void onSuccess(JSONObject response) {
                            Contact.this.handleAcceptResponse(response, comment);
                        }

                        @Override
                        public final void onFailure(int code, JSONObject response) {
                        }
                    });
                    return;
                }
            }

            db.saveContact(this, PhoneCallDatabase.ConflictPolicy.REPLACE);
            // Without an ok reply and unless peer-removed: no relation or a pending received
            // request becomes RECV_PENDING_UNREAD with a fresh time; other statuses go through the
            // bit test below. An ok reply or a peer-removed relation becomes SEND_ACCEPTED.
            if(!bAccepted && (relation == null || !relation.isPeerRemoved())) {
                if(relation != null && (!relation.isRecvRequest() || !relation.isPending())) {
                    // Bits 4 and 5 of the status must be exactly bit 4. Example: status 21 gives
                    // 21 & 48 = 16 and qualifies, while status 37 gives 32 and does not.
                    if((relation.status & 48) == 16 && relation != CallStatus.SEND_ACCEPTED) {
                        this.setRelation(CallStatus.SEND_ACCEPTED);
                        this.notifyFriendAdded();
                    }
                } else {
                    this.setRelation(CallStatus.RECV_PENDING_UNREAD);
                    rec.setTime(Calendar.getInstance());
                }
            } else if(relation != CallStatus.SEND_ACCEPTED) {
                this.setRelation(CallStatus.SEND_ACCEPTED);
                this.notifyFriendAdded();
            }

            db.saveContact(this, PhoneCallDatabase.ConflictPolicy.REPLACE);
            if(self.isGroup() && rec.isAccepted()) {
                CallRecord.removeRecord(rec);
            } else {
                db.saveFriendshipRequest(rec);
            }

        }
    }

    public final String getAvatarUrl(boolean largeVersion) {
        if(this.contactId < 0L) {
            return null;
        } else {
            String avatarUrlFormat = (Defaults.useHttps()?"https://":"http://") + EnvironmentUtil.getCurrent().getHost() + HttpApi.getApiPath() + (largeVersion?"/image/usericon/%d":"/image/usericon/%d_S");
            String url = String.format(Locale.getDefault(), avatarUrlFormat, new Object[]{Long.valueOf(this.contactId)});
            return url;
        }
    }

    public final BitmapDrawable getAvatarDrawable(Context ctx, ImageLoadListener callback) {
        return this.loadAvatarDrawable(false, ctx, Boolean.valueOf(false), callback);
    }

    /**
     * Returns the best drawable available now and reports later results through callback. A cached
     * photo is handed to the callback at once unless a sync is forced; otherwise a loader is
     * queued on photoLoader and a network load starts only when forced or when more than a minute
     * has passed since the last start.
     */
    public final BitmapDrawable loadAvatarDrawable(final boolean largeVersion, Context ctx, Boolean bForceSync, ImageLoadListener callback) {
        Context ctx1 = ctx != null?ctx:CommonUtils.getContext();
        Bitmap smallPhoto = this.loadPhoto(false);
        Bitmap largePhoto = this.loadPhoto(true);
        BitmapDrawable onloadedDrawable;
        BitmapDrawable fallbackDrawable;
        // For the small version either cached size will do; for the large version only the large
        // photo counts as loaded, and the small one becomes the fallback if nothing better
        // arrives.
        if(!largeVersion) {
            if(smallPhoto != null || largePhoto != null) {
                onloadedDrawable = new BitmapDrawable(ctx1.getResources(), smallPhoto == null?largePhoto:smallPhoto);
            } else {
                onloadedDrawable = null;
            }
            fallbackDrawable = null;
        } else if(largePhoto != null) {
            onloadedDrawable = new BitmapDrawable(ctx1.getResources(), largePhoto);
            fallbackDrawable = null;
        } else if(smallPhoto != null) {
            onloadedDrawable = null;
            fallbackDrawable = new BitmapDrawable(ctx1.getResources(), smallPhoto);
        } else {
            onloadedDrawable = null;
            fallbackDrawable = null;
        }

        String imageUrl;
        if(this.contactId < 0L) {
            imageUrl = null;
        } else {
            // Uses the "/down/" path, unlike getAvatarUrl; example for id 42, small:
            // ".../image/usericon/down/42_S".
            String avatarUrlFormat = (Defaults.useHttps()?"https://":"http://") + EnvironmentUtil.getCurrent().getHost() + HttpApi.getApiPath() + (largeVersion?"/image/usericon/down/%d":"/image/usericon/down/%d_S");
            imageUrl = String.format(Locale.getDefault(), avatarUrlFormat, new Object[]{Long.valueOf(this.contactId)});
        }

        if(imageUrl == null) {
            if(callback != null) {
                callback.onProgress(0);
            }

            return null;
        } else {
            long now = SystemClock.elapsedRealtime();
            // large avatars are re-synced at most once a day unless forced
            if(bForceSync == null) {
                // A null flag means: force only for the large version when the last large sync was
                // more than 86400000 ms ago.
                bForceSync = Boolean.valueOf(largeVersion && now - this.lastAvatarSyncTime > 86400000L);
            }

            if(onloadedDrawable != null && !bForceSync.booleanValue()) {
                if(callback != null) {
                    callback.onLoaded(onloadedDrawable, imageUrl, false);
                }
            } else {
                int size = largeVersion?512:64;
                // The listener fans the result out to every queued listener; only when none of
                // them returns true and the image came from the network is it stored as this
                // contact's photo.
                AsyncImageLoader loader = new AsyncImageLoader(ctx1, imageUrl, this.getPhotoPath(largeVersion), size, size, new ImageLoadListener() {
                    @Override
                    public final boolean onLoaded(BitmapDrawable drawable, String url, boolean fromNetwork) {
                        boolean reloaded = false;
                        if(Contact.this.photoLoader.dispatchResult(drawable, url, fromNetwork)) {
                            reloaded = true;
                        } else if(fromNetwork) {
                            Bitmap bitmap = BitmapUtils2.drawableToBitmap(drawable);
                            if(bitmap != null) {
                                Contact.this.setPhotoBitmap(bitmap);
                                if(largeVersion) {
                                    Contact.this.lastAvatarSyncTime = SystemClock.elapsedRealtime();
                                }
                            }
                        }

                        return reloaded;
                    }

                    @Override
                    public final void onProgress(int progress) {
                        // A progress value of 404 deletes both cached files and clears the
                        // in-memory photos before the queued listeners are told.
                        if(progress == 404) {
                            (new File(Contact.this.getPhotoPath(false))).delete();
                            (new File(Contact.this.getPhotoPath(true))).delete();
                            Contact.this.setPhotoBitmap((Bitmap)null);
                        }

                        Contact.this.photoLoader.dispatchError(progress);
                    }
                });
                // avoid starting a new download within a minute of the last one
                boolean startRunnable = false;
                if(bForceSync.booleanValue() || now - this.lastLoadTime > 60000L) {
                    startRunnable = true;
                }

                // startLoad always queues callback. When no new load starts, the callback stays
                // queued until a later load dispatches, and the drawable comes from
                // loader.loadDrawable instead.
                BitmapDrawable pendingDrawable = this.photoLoader.startLoad(loader, startRunnable, bForceSync.booleanValue(), callback);
                if(startRunnable) {
                    if(pendingDrawable != null) {
                        onloadedDrawable = pendingDrawable;
                    }
                } else {
                    onloadedDrawable = loader.loadDrawable();
                    if(onloadedDrawable == null && callback != null) {
                        callback.onProgress(0);
                    }
                }

                // The small fallback is returned only when nothing was loaded or pending.
                if(onloadedDrawable == null) {
                    onloadedDrawable = fallbackDrawable;
                }
            }

            return onloadedDrawable;
        }
    }

    /**
     * Passes false as the force flag, so the daily resync in loadAvatarDrawable is not triggered
     * from here.
     */
    public final void showAvatar(boolean largeVersion, ImageView imageView) {
        this.showAvatarImpl(largeVersion, imageView, Boolean.valueOf(false));
    }

    public final void showAvatarImpl(final boolean largeVersion, final ImageView imageView, final Boolean bForceSync) {
        if(imageView != null) {
            if(this.isGroup()) {
                // Groups always show the icon that defaultIcons maps from their contact type and
                // never load a photo.
                imageView.setImageResource(defaultIcons.mapStatusToResource(this.contactType));
            } else {
                Bitmap photo = null;
                if(largeVersion && this.largePhotoRef != null) {
                    photo = (Bitmap)this.largePhotoRef.get();
                } else if(!largeVersion && this.smallPhotoRef != null) {
                    photo = (Bitmap)this.smallPhotoRef.get();
                }

                // A photo still held in memory is shown at once; otherwise loading runs on
                // loadExecutor and both outcomes are posted to the main thread.
                if(photo != null) {
                    imageView.setImageBitmap(photo);
                } else {
                    final ImageLoadListener avatarImageLoadListener = new ImageLoadListener() {
                        @Override
                        public final boolean onLoaded(final BitmapDrawable drawable, String url, boolean fromNetwork) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public final void run() {
                                    imageView.setImageDrawable(drawable);
                                }
                            });
                            return false;
                        }

                        @Override
                        public final void onProgress(int progress) {
                            // Any progress report, including 0 and 404, shows the default icon.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public final void run() {
                                    imageView.setImageResource(Contact.defaultIcons.mapStatusToResource(Contact.this.getContactType()));
                                }
                            });
                        }
                    };
                    loadExecutor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            Contact.this.loadAvatarDrawable(largeVersion, (Context)null, bForceSync, avatarImageLoadListener);
                        }
                    });
                }
            }

        }
    }

    /**
     * Null input gives an empty list; ids not in the registry, or every id while the database is
     * not ready, are skipped.
     */
    public static ArrayList<Contact> findByIds(long[] ids) {
        ArrayList<Contact> list = new ArrayList<>();
        if(ids != null) {
            for(long id : ids) {
                Contact c = findById(id);
                if(c != null) {
                    list.add(c);
                }
            }
        }

        return list;
    }

    /**
     * Pair of strings whose equals compares both fields with CommonUtils.isEqual, so null fields
     * can be compared.
     */
    public static final class StringPair {
        String first;
        String second;

        public StringPair(String first, String second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public final boolean equals(Object other) {
            if(other != null && other instanceof StringPair) {
                StringPair pair = (StringPair)other;
                if(CommonUtils.isEqual(this.first, pair.first) && CommonUtils.isEqual(this.second, pair.second)) {
                    return true;
                }
            }

            return false;
        }
    }

    public enum ControlState {
        in_freedom,
        under_control
    }

    /**
     * Collects avatar listeners so that overlapping requests share one download. startLoad adds
     * listeners and starts at most one load at a time, and dispatchResult or dispatchError hands
     * the outcome to all of them and resets the loading flag.
     */
    private final class PhotoLoadQueue {
        private final ArrayList<ImageLoadListener> callbacks;
        private boolean loading;

        private PhotoLoadQueue() {
            this.callbacks = new ArrayList<>();
            this.loading = false;
        }

        final BitmapDrawable startLoad(AsyncImageLoader loader, boolean load, boolean bForceSync, ImageLoadListener listener) {
            BitmapDrawable drawable = null;
            synchronized(this.callbacks) {
                this.callbacks.add(listener);
            }

            // The load starts only when the caller allows it and nothing is in flight; its start
            // time is recorded for the throttling in loadAvatarDrawable.
            if(load && !this.loading) {
                Contact.this.lastLoadTime = SystemClock.elapsedRealtime();
                this.loading = true;
                loader.useAuthenticatedDownload();
                drawable = loader.load(bForceSync);
            }

            return drawable;
        }

        /**
         * Takes a copy of the listeners and clears the list under the lock, then calls them
         * outside it. It stops at the first listener returning true, so the rest of that copy are
         * not called.
         */
        final boolean dispatchResult(BitmapDrawable drawable, String url, boolean fromNetwork) {
            ArrayList<ImageLoadListener> callbackArray;
            synchronized(this.callbacks) {
                callbackArray = new ArrayList<>(this.callbacks);
                this.callbacks.clear();
                this.loading = false;
            }

            for(ImageLoadListener listener : callbackArray) {
                if(listener != null && listener.onLoaded(drawable, url, fromNetwork)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Like dispatchResult, it empties the queue and resets loading, then reports errCode to
         * every queued listener.
         */
        final void dispatchError(int errCode) {
            ArrayList<ImageLoadListener> callbackArray;
            synchronized(this.callbacks) {
                callbackArray = new ArrayList<>(this.callbacks);
                this.callbacks.clear();
                this.loading = false;
            }

            for(ImageLoadListener listener : callbackArray) {
                if(listener != null) {
                    listener.onProgress(errCode);
                }
            }

        }
    }

    /**
     * Returns a drawable resource id for a contact type; showAvatarImpl passes contactType to it.
     */
    public interface IconResolver {
        int mapStatusToResource(int type);
    }
}
