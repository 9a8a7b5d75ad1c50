package cn.com.dormetra.phonecall;

import static unnamed.Logger.verbose;

import com.google.gson.JsonObject;
import unnamed.GroupOps;
import unnamed.ObjectResultHandler;

/**
 * Fetches one group's detail on the executor thread. ChatSyncManager creates one task per group.
 */
final class SessionFetchTask implements Runnable {
    final ChatSyncManager syncManager;
    final Group group;

    SessionFetchTask(ChatSyncManager syncManager, Group group) {
        this.syncManager = syncManager;
        this.group = group;
    }

    @Override
    public void run() {

        verbose(group);
        GroupOps.fetchGroupDetail(CallRecordProvider.wrap(group), new ObjectResultHandler(true) {
            @Override
            protected void onSuccess(JsonObject eventPayload) {
                super.onSuccess(eventPayload);

                // group can be found, refresh details
                Group.refreshGroupDetail(eventPayload);
            }

            @Override
            protected void onFailure(int errorCode, JsonObject errMsg) {
                // Only 404 is handled. Other error codes are dropped, and super.onFailure is
                // never called.
                if (errorCode == 404) {
                    // group not found, delete it unless session has history
                    ChatSession session = ChatSession.findByGroup(group, false);
                    // findByGroup runs with create false, so no session is made just for this
                    // check. When history exists, the group is kept with flag 32 set and saved.
                    if (session != null && session.hasHistory()) {
                        // keep the group, only flag it
                        group.setFlag(32, true);
                        PhoneCallDatabase.getInstance().updateGroup(group);
                    } else {
                        Group.removeGroup(group);
                    }
                }
            }
        });
    }
}
