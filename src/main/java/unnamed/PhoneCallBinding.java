/*
 * Ties a phone-call Group, found by id, to a conference found by group id, and keeps a
 * caller-supplied request id. The constructor adds a static change listener on Group that posts
 * PhoneCallStateEvent when the bound group changes one of two property codes. release must be
 * called to remove that listener.
 */
package unnamed;

import cn.com.dormetra.phonecall.Group;

import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;

import org.greenrobot.eventbus.EventBus;

/**
 * 电话会议绑定对象，方便进行统一绑定。
 */
public final class PhoneCallBinding {

    private Group phoneCall;

    private Conference conference;

    private int requestId;

    public int getRequestId() {
        return requestId;
    }

    public PhoneCallBinding(String phoneCallId, String groupId, int requestId) {
        this.requestId = requestId;
        phoneCall = Group.findGroupById(phoneCallId);
        ConferenceManager2 confManager = ServiceHolder.getInstance().getSettingsStore();
        conference = confManager.findConference(groupId);
        Group.addChangedListener(callStateListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor adds it.
     */
    private NotifyDispatcher.ChangeListener<Group> callStateListener = new NotifyDispatcher.ChangeListener<Group>() {
        @Override
        public void onChanged(Group group, int property, Object[] arr) {
            // Groups are compared by reference, so changes on other groups are ignored.
            if(group == phoneCall) {
                switch (property) {
                    case 121:
                    case 122:
                        EventBus.getDefault().post(new PhoneCallStateEvent());
                        break;
                }
            }
        }
    };

    public Group getPhoneCall() {
        return phoneCall;
    }

    public Conference getConference() {
        return conference;
    }

    public void release() {
        Group.removeChangedListener(callStateListener);
    }


    public final class PhoneCallStateEvent {
    }
}
