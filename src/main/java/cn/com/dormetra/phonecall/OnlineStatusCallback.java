package cn.com.dormetra.phonecall;

import static unnamed.Logger.errorThrowable;

import unnamed.Defaults;
import com.google.gson.JsonObject;
import unnamed.GroupOnlineStateRequest;
import unnamed.ObjectResultHandler;
import unnamed.ObjectUtils;
import unnamed.RequestCallbacks;

/**
 * Applies the online states of a group's members to their contacts.
 */
final class OnlineStatusCallback extends ObjectResultHandler {
    final ChatSyncManager syncManager;
    final unnamed.Group group;
    final RequestCallbacks.EmptyCallback callback;

    OnlineStatusCallback(ChatSyncManager syncManager, unnamed.Group group) {
        super(true);
        this.syncManager = syncManager;
        this.group = group;
        // Always null here, so the success and failure reports below never fire.
        this.callback = null;
    }

    @Override
    protected void onSuccess(JsonObject eventPayload) {
        super.onSuccess(eventPayload);
        try {
            final GroupOnlineStateRequest.GroupStates states = Defaults.gson.fromJson(eventPayload, GroupOnlineStateRequest.GroupStates.class);
            // A response for another group is treated as error -3.
            if (!ObjectUtils.equal(group.getId(), states.getGroupId())) {
                onFailure(-3, null);
                return;
            }
            for (GroupOnlineStateRequest.GroupStates.MemberState state : states.getMemberStates()) {
                Contact contact = Contact.findByIdText(state.getMemberId());
                // Only the exact state "online" sets favorite to true. Any other value, including
                // null, sets it to false.
                contact.setFavorite("online".equals(state.getState()));
            }
        } catch (Exception e) {
            // Any exception stops the loop. Members handled earlier keep their new state.
            errorThrowable(null, e);

            onFailure(-3, null);
            return;
        }

        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    protected void onFailure(int errorCode, JsonObject errMsg) {
        super.onFailure(errorCode, errMsg);
        if (callback != null) {
            callback.onFailure(errorCode, null);
        }
    }
}
