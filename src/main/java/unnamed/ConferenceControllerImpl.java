/*
 * Wraps one conference found by id and forwards its connection events to the default EventBus. The
 * constructor looks the conference up and registers the listener, and detach removes that listener
 * again. If the id matches nothing, the field stays null, and detach and end then do nothing.
 */
package unnamed;

import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.Conference.ConferenceEvent;
import com.telvilix.mhsdk.conf.ConferenceManager2;

import org.greenrobot.eventbus.EventBus;

final class ConferenceControllerImpl implements ConferenceController {
    private Conference conference;
    private ConferenceManager2 service = ServiceHolder.getInstance().getSettingsStore();
    /**
     * Connect posts ConferenceConnectedEvent. Both an explicit disconnect and a status change to
     * ended post ConferenceDisconnectedEvent.
     */
    private ConferenceListener listener = new KeyedReceiver<Conference>() {
        @Override
        public final void onPropertyChanged(Registrar registrar, PropertyKey key) {
            Conference source = (Conference)registrar;
            if (key == ConferenceEvent.CONFERENCE_CONNECTED) {
                EventBus.getDefault().post(new ConferenceConnectedEvent());
            } else if (key == ConferenceEvent.CONFERENCE_DISCONNECTED) {
                EventBus.getDefault().post(new ConferenceDisconnectedEvent());
            } else if (key == ConferenceEvent.CONFERENCE_STATUS_CHANGED && source.isEnded()) {
                EventBus.getDefault().post(new ConferenceDisconnectedEvent());
            }
        }

        @Override
        public final void onAdded(Registrar registrar, Object object) {

        }

        @Override
        public final void onRemoved(Registrar registrar, Object object) {

        }
    };

    ConferenceControllerImpl(String conferenceId) {
        conference = service.findConference(conferenceId);
        if (conference != null) {
            // The listener is registered with the main thread mode, so its EventBus posts happen
            // on that thread.
            conference.register(listener, ThreadMode2.MAIN, 300L);
        }
    }

    @Override
    public final Conference getConference() {
        return conference;
    }

    @Override
    public final void leave() {

        // Passes the stored conference as is; unlike end and detach, there is no null check.
        service.leaveConference(conference);
    }

    @Override
    public final void answer() {

        // Acts on the manager's current call rather than on the stored conference.
        service.acceptCurrentCall();
    }

    @Override
    public final void detach() {

        if (conference != null) {
            conference.unregister(listener);
        }
    }

    @Override
    public final void end() {

        // Does nothing when no conference was found for the id.
        if (conference != null && service != null) {
            service.endConference(conference);
        }
    }
}
