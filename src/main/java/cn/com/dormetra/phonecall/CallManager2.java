package cn.com.dormetra.phonecall;

import static unnamed.Logger.errorThrowable;

import java.util.HashSet;

import unnamed.NotifyDispatcher;
import unnamed.Node;
import unnamed.Repository;

/**
 * 通话管理器
 */
public final class CallManager2 implements Repository {

    public static CallManager2 getInstance() {
        return CALLMANAGER_INSTANCE;
    }

    private static final CallManager2 CALLMANAGER_INSTANCE = new CallManager2();

    private final HashSet<RepositoryListener> listeners = new HashSet<>();

    private NotifyDispatcher.ChangeListener<ChatSession> sessionListener = new NotifyDispatcher.ChangeListener<ChatSession>() {
        @Override
        public void onChanged(ChatSession session, int type, Object[] extra) {
            // Null only for a null session, in which case nothing is dispatched.
            CallItem wrappedState = CallItem.wrap(session);
            if (wrappedState != null) {
                // Code 1 is emitted when a session first gets an id and code 2 when it is deleted.
                // Other codes are ignored.
                switch (type) {
                    case 1:
                        // Iterates over a copy so that listeners added during dispatch do not
                        // disturb the loop. Each listener's exception is logged without stopping
                        // the others.
                        for (RepositoryListener listener : new HashSet<>(listeners)) {
                            try {
                                listener.onAdded(wrappedState);
                            } catch (Exception e) {
                                errorThrowable(null, e);
                            }
                        }
                        break;
                    case 2:
                        for (RepositoryListener listener : new HashSet<>(listeners)) {
                            try {
                                listener.onRemoved(wrappedState);
                            } catch (Exception e) {
                                errorThrowable(null, e);
                            }
                        }
                        break;

                }
            }
        }
    };

    private CallManager2() {
        ChatSession.addListener(sessionListener);
    }

    @Override
    public void addListener(Repository.RepositoryListener repositoryListener) {
        if (repositoryListener != null) {
            listeners.add(repositoryListener);
        }
    }

    @Override
    public Node findById(long id) {
        // Creates the contact, and then its session, when they are missing. Returns null while the
        // database is not ready.
        return CallItem.wrap(ChatSession.findByContact(Contact.getOrCreate(id, Contact.TYPE_GROUP), true));
    }

    @Override
    public Node findByName(String id) {
        // Same for groups: looks up or creates the group by id, then its session.
        return CallItem.wrap(ChatSession.findByGroup(Group.getOrCreateGroup(id), true));
    }
}
