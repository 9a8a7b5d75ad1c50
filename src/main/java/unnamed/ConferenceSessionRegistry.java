/*
 * Caches one ConferenceManager per Conference in a static map, creating a ConfStateImpl on first
 * lookup. It also registers a listener that drops the entry when the conference reports
 * CONFERENCE_DISCONNECTED. Lookups go either by group id, through the manager's findConference, or
 * by Conference directly, and both return the same cached object for the same conference.
 */
package unnamed;

import com.telvilix.mhsdk.conf.Conference;

import java.util.HashMap;

/**
 * 按会议缓存session的单例，方便快速获取session对象。
 */
public final class ConferenceSessionRegistry {

    private static ConferenceSessionRegistry instance;

    private static HashMap<Conference, ConferenceManager> registry = new HashMap<>();

    private KeyedReceiver<Conference> conferenceListener = new KeyedReceiver<Conference>() {
        @Override
        public void onAdded(Registrar owner, Object key) {

        }

        @Override
        public void onPropertyChanged(Registrar owner, PropertyKey prop) {
            Conference ci = (Conference) owner;
            if(prop == Conference.ConferenceEvent.CONFERENCE_DISCONNECTED) {
                // After removal, the next lookup creates a new ConfStateImpl and registers the
                // listener again.
                registry.remove(ci);
            }

        }

        @Override
        public void onRemoved(Registrar owner, Object key) {

        }
    };

    private ConferenceSessionRegistry() {

    }

    public static synchronized ConferenceSessionRegistry getInstance() {
        if (instance == null) {
            instance = new ConferenceSessionRegistry();
        }
        return instance;
    }

    /**
     * 通过groupid获取对应的session实例
     */
    public ConferenceManager getSession(String groupId){
        // An unknown group has no conference, so its session is not kept in the registry.
        Conference conference = ServiceHolder.getInstance().getSettingsStore().findConference(groupId);
        if(conference == null) {
            // Each call for an unknown group returns a different object.
            return new ConfStateImpl(groupId);
        }
        if(!registry.containsKey(conference)) {
            if(conference != null) {
                conference.register(conferenceListener, ThreadMode2.MAIN, 100);
            }
            registry.put(conference, new ConfStateImpl(groupId));
        }
        return registry.get(conference);
    }

    /**
     * 通过会议获取对应的session实例
     */
    public ConferenceManager getSessionByConference(Conference conference){
        // Requires a non-null conference. The new session is built from the conference title,
        // whereas getSession uses the group id.
        if(!registry.containsKey(conference)) {
            conference.register(conferenceListener, ThreadMode2.MAIN, 100);
            registry.put(conference, new ConfStateImpl(conference.getTitle()));
        }
        return registry.get(conference);
    }

}
