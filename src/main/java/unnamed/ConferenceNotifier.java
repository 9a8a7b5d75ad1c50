/*
 * Shows a toast when a conference disconnects, choosing the message from why the local member left
 * or why the conference ended. One shared listener is registered on a conference by
 * attachDisconnectListener and removed by detachDisconnectListener, and both ignore a null
 * conference.
 */
package unnamed;

import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.EncoderMember;

public final class ConferenceNotifier {

    /**
     * A single static instance, so the unregister call in detach matches exactly the object that
     * attach registered.
     */
    private static ConferenceListener disconnectListener = new KeyedReceiver<Conference>() {
        @Override
        public void onAdded(Registrar registrar, Object key) {
        }

        @Override
        public void onPropertyChanged(Registrar registrar, PropertyKey propertyKey) {
            Conference conference = (Conference) registrar;
            if (propertyKey == Conference.ConferenceEvent.CONFERENCE_DISCONNECTED) {
                EncoderMember localMember = conference.getLocalMember();
                if (localMember != null) {
                    String reason = localMember.getLeaveReason();
                    // Checks run in this order and stop at the first match: a kick prefix, then
                    // normal clearing, then a media-timeout end reason, then any ended conference.
                    // If none match, no toast appears.
                    if (reason.startsWith("KICK_FROM_CONFER@")) {
                        ViewUtils.showToast("您已被请出会议");
                    } else if (reason.equals("NORMAL_CLEARING")) {
                        ViewUtils.showToast("您已退出会议");
                    } else if (conference.getEndReason() == Conference.CallEndReason.MEDIA_TIMEOUT) {
                        ViewUtils.showToast("网络异常，已退出会议");
                    } else if (conference.isEnded()) {
                        ViewUtils.showToast("会议结束，已退出会议");
                    }
                }
            }
        }

        @Override
        public void onRemoved(Registrar registrar, Object value) {
        }
    };

    public static void attachDisconnectListener(Conference conference) {
        if (conference != null) {
            conference.register(disconnectListener, ThreadMode2.MAIN, 300L);
        }
    }

    public static void detachDisconnectListener(Conference conference) {
        if (conference != null) {
            conference.unregister(disconnectListener);
        }
    }

}
