package unnamed;

import com.telvilix.mhsdk.conf.ConferenceManager2;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

/**
 * App-wide service locator. Its services are filled by SdkHolder.getComponent().inject(holder);
 * until then every getter returns null.
 */
public final class ServiceHolder {

    private static final ServiceHolder instance = new ServiceHolder();

    @Inject
    LoginApi loginApi;
    @Inject
    ParticipantService participantService;
    @Inject
    GroupManager groupManager;
    @Inject
    Repository repository;
    @Inject
    ConferenceManager2 conferenceManager;
    @Inject
    PushChannel pushChannel;

    private ServiceHolder() {
    }

    public static ServiceHolder getInstance() {
        return instance;
    }

    /**
     * The app's event bus (the default EventBus).
     */
    public static EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public LoginApi getConferenceService() {
        return loginApi;
    }

    public LoginApi getLoginService() {
        return loginApi;
    }

    public ParticipantService getParticipantService() {
        return participantService;
    }

    public ParticipantService getContacts() {
        return participantService;
    }

    public GroupManager getMediaService() {
        return groupManager;
    }

    public Repository getRepository() {
        return repository;
    }

    public Repository getMessageService() {
        return repository;
    }

    public ConferenceManager2 getSettingsStore() {
        return conferenceManager;
    }

    public PushChannel getStatusService() {
        return pushChannel;
    }

    public PushChannel getPushSender() {
        return pushChannel;
    }
}
