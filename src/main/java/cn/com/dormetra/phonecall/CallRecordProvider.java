/*
 * Adapts a Group to the unnamed.Group interface by forwarding most queries to the wrapped group.
 * Members are exposed as ProviderRecord objects that pair the group with each Contact, so names
 * resolve through the group. wrap keeps one provider per group in a static weak cache. Each
 * provider registers a global group change listener at construction, reacts only to its own group,
 * and forwards member additions and removals to its subscribers as CallRecordItem values through a
 * lazily created Dispatcher.
 */
package cn.com.dormetra.phonecall;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.ConferenceListener;
import unnamed.Dispatcher;
import unnamed.GroupMember;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.ThreadMode2;

public class CallRecordProvider implements unnamed.Group {
    private CallRecordProvider(Group self) {
        source = self;
        // The listener field initializer has already run before this constructor body, so a
        // non-null listener is registered.
        Group.addChangedListener(listener);
    }

    public static CallRecordProvider wrap(Group item) {
        if (item == null) {
            return null;
        }
        CallRecordProvider provider = cache.get(item);
        if (provider == null) {
            provider = new CallRecordProvider(item);
            cache.put(item, provider);
        }
        return provider;
    }

    @Override
    public String toString() {
        return "*" + source.toString();
    }

    @Override
    public String getId() {
        return source.getId();
    }

    @Override
    public String getName() {
        return source.getName();
    }

    @Override
    public boolean isOpen() {
        return source.isRealName();
    }

    @Override
    public boolean isMuted() {
        return source.isOpen();
    }

    @Override
    public Set<GroupMember> getMembers() {
        // Builds a fresh set of new ProviderRecord objects on every call, so records from
        // different calls are not the same objects.
        HashSet<GroupMember> members = new HashSet<>();
        for (Contact item : source.getMembers()) {
            members.add(new ProviderRecord(source, item));
        }
        return members;
    }

    @Override
    public boolean isPrivate() {
        return source.isSelfAttacher();
    }

    @Override
    public GroupMember findMember(long entityId) {
        // Resolves the contact globally and does not check that it belongs to this group;
        // hasMember performs that membership test.
        Contact contact = Contact.findById(entityId);
        if (contact == null) {
            return null;
        }
        return new ProviderRecord(source, contact);
    }

    @Override
    public boolean hasMember(long entityId) {
        return source.containsMember(Contact.findById(entityId));
    }

    @Override
    public int getMemberCount() {
        return source.getMemberCount();
    }

    @Override
    public String getChatId() {
        return source.getChatid();
    }

    @Override
    public void register(ConferenceListener listener, ThreadMode2 mode, long period) {
        getHelper().subscribe(listener, mode, period);
    }

    @Override
    public void unregister(ConferenceListener listener) {
        getHelper().unsubscribe(listener);
    }

    @Override
    public String getShareId() {
        return source.getMembersServerVersionFlag();
    }

    /**
     * Returns -1 when the lecturer id is null or does not parse, and logs a parse failure. For
     * example, "42" gives 42 and "abc" gives -1.
     */
    @Override
    public long getOwnerId() {
        long id = -1;
        if (source.getMainLecturID() != null) {
            try {
                id = Long.parseLong(source.getMainLecturID());
            } catch (Exception e) {
                Logger.errorThrowable(null, e);
            }
        }
        return id;
    }

    private Dispatcher getHelper() {
        if (helper == null) {
            helper = new Dispatcher(this);
        }
        return helper;
    }

    private transient Dispatcher helper;

    Group source;
    private final WeakHashMap<Contact, ProviderRecord> itemCache = new WeakHashMap<>();

    private NotifyDispatcher.ChangeListener<Group> listener = new NotifyDispatcher.ChangeListener<Group>() {
        @Override
        public void onChanged(Group group, int event, Object[] args) {
            // Compared by identity, because every provider's listener receives changes for every
            // group.
            if (group == source) {
                CallRecordItem item;
                switch (event) {
                    case 121: // member added
                        // The event is forwarded only when its first argument is a Contact;
                        // otherwise it is ignored.
                        if (args.length > 0 && args[0] instanceof Contact) {
                            item = CallRecordItem.wrap((Contact)args[0]);
                            getHelper().added(item);
                        }
                        break;
                    case 122: // member removed
                        if (args.length > 0 && args[0] instanceof Contact) {
                            item = CallRecordItem.wrap((Contact)args[0]);
                            getHelper().removed(item);
                        }
                        break;
                    case 2:
                    case 102:
                        // After event 2 or 102 the provider stops listening, so later member
                        // changes for this group are no longer forwarded.
                        Group.removeChangedListener(listener);
                        break;
                }
            }
        }
    };

    private final static WeakHashMap<Group, CallRecordProvider> cache = new WeakHashMap<>();

    /**
     * Member view that binds a contact to one group: the id and extra info come from the contact,
     * while display names are built by the group.
     */
    private final static class ProviderRecord implements GroupMember {
        private ProviderRecord(Group group, Contact contact) {
            assert(contact != null);
            this.source = group;
            this.contact = contact;
        }

        @Override
        public long getId() {
            return contact.getContactId();
        }

        @Override
        public String getProfileName() {
            return contact.getRemarkName();
        }

        @Override
        public String getDisplayName() {
            return source.getMemberDisplayName(contact);
        }

        @Override
        public String getNameOrUnnamed() {
            return source.buildMemberDisplayName(contact, false);
        }

        @Override
        public boolean isSelf() {
            return contact.isSelf();
        }

        @Override
        public String getExtraInfo() {
            return contact.getExtraInfo();
        }

        @Override
        public void subscribe(ConferenceListener listener, ThreadMode2 mode, long period) {
        }

        @Override
        public void unsubscribe(ConferenceListener listener) {
        }

        Group source;
        Contact contact;
    }
}
