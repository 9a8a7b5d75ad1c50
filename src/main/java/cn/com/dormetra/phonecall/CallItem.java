package cn.com.dormetra.phonecall;

import static unnamed.Logger.debug;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.AppContext;
import unnamed.ListItem;
import unnamed.Node;
import unnamed.ServiceHolder;

/**
 * 通话记录项
 */
public final class CallItem implements  Node {

    private final ChatSession session;

    /**
     * Keeps one wrapper per session, so repeated wrap calls for the same session return the same
     * instance.
     */
    private static final WeakHashMap<ChatSession, WeakReference<CallItem>> wrapperCache = new WeakHashMap<>();

    private CallItem(ChatSession session) {
        this.session = session;
    }

    /**
     * 包装ChatSession
     * @param session 聊天会话
     * @return CallItem
     */
    public static CallItem wrap(final ChatSession session) {
        // A null session yields null, and no entry is made.
        WeakReference<CallItem> ref = wrapperCache.get(session);
        CallItem item = ref == null ? null : ref.get();
        if (item == null && session != null) {
            item = new CallItem(session);
            wrapperCache.put(session, new WeakReference<>(item));
        }
        return item;
    }

    @Override
    public String toString() {
        return "*" + session.toString();
    }

    public ChatSession getSession() {
        return session;
    }

    @Override
    public int getPriority() {
        // The session id serves as the priority, and toSession maps it back to the session.
        return session.id;
    }

    @Override
    public unnamed.Group getSource() {
        return CallRecordProvider.wrap(session.getGroup());
    }

    @Override
    public String getName() {
        return session.getName();
    }

    @Override
    public boolean isActive() {
        return session.isGroup();
    }

    @Override
    public ListItem getParent() {
        return CallRecordItem.wrap(session.getContact());
    }

    @Override
    public long getSize() {
        // Returns the session's contact id, or -1 for sessions without a contact.
        return session.getContactId();
    }

    @Override
    public boolean isLocked() {
        return session.isContact();
    }

    @Override
    public String getPath() {
        return session.getDisplayName();
    }

    @Override
    public boolean isHidden() {
        // When all calls are allowed, this returns true before any session check.
        if (AppContext.allowsAllCalls()) {
            return true;
        }
        if (session.isContact()) {
            boolean result = session.getContact().isVisibleContact();
            if (!result) {
                debug("not allow to call the contact");
            }
            return result;
        } else if (session.isGroup()) {
            Group group = session.getGroup();
            // A group session yields true only when the group exists, is not dismissed and
            // contains self. A session with neither a contact nor a group yields false.
            boolean result = group != null && !group.isDismissed() && group.containsSelf();
            if (!result) {
                if (group == null) {
                    debug("group is null");
                } else {
                    debug("not allow to join the group conference.",
                            group.isDismissed(), group.containsSelf());
                }
            }
            return result;
        }
        return false;
    }

    @Override
    public Collection<ListItem> getChildren() {
        // A set, so a duplicate wrapper is held once. A contact session gives the contact plus
        // self, and every other session that has a group gives its members.
        Set<ListItem> set = new HashSet<>();
        if (session.isContact()) {
            set.add(CallRecordItem.wrap(session.getContact()));
            set.add(ServiceHolder.getInstance().getParticipantService().getSelf());
        } else {
            Group group = session.getGroup();
            if (group != null) {
                for (Contact member : group.getMembers()) {
                    set.add(CallRecordItem.wrap(member));
                }
            }
        }
        return set;
    }

    /**
     * Returns null when no cached session has that id or the database is not ready.
     */
    public static ChatSession toSession(Node node) {
        return ChatSession.findById(node.getPriority());
    }

}
