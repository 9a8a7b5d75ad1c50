package cn.com.dormetra.phonecall;

import static unnamed.Logger.errorThrowable;
import static unnamed.Logger.info;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AbstractGroupManager;
import unnamed.Defaults;
import com.google.gson.JsonObject;
import unnamed.LoginApi;
import unnamed.GroupLocationFetchRequest;
import unnamed.GroupOps;
import unnamed.LocationRequestScheduler;
import unnamed.NotifyDispatcher;
import unnamed.ObjectResultHandler;
import unnamed.ObjectUtils;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;
import unnamed.ThreadUtils;

/**
 * 群信息与围栏位置同步逻辑
 */
public final class ChatSyncManager extends AbstractGroupManager {

    /**
     * Created during class initialization, so the constructor's event bus and group listener
     * registrations happen on the first use of the class.
     */
    private static final ChatSyncManager sharedInstance = new ChatSyncManager();

    /**
     * True while a delayed sync is posted. It stops scheduleSync from queuing more than one run.
     */
    private boolean syncScheduled = false;
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before syncing so that syncPendingSessions can post the next round.
            syncScheduled = false;
            syncPendingSessions();
        }
    };

    /**
     * A fence group gets a location request and a delayed sync. Any change to a non-fence group
     * removes that group's request, so a group that stops being a fence is dropped.
     */
    private final NotifyDispatcher.ChangeListener<Group> groupListener = new NotifyDispatcher.ChangeListener<Group>() {
        @Override
        public void onChanged(Group group, int type, Object[] extra) {
            if (group.isFence()) {
                LocationRequestScheduler.getInstance().addRequest(CallRecordProvider.wrap(group));
                scheduleSync();
            } else {
                LocationRequestScheduler.getInstance().removeRequest(CallRecordProvider.wrap(group));
            }
        }
    };

    public static ChatSyncManager getInstance() {
        return sharedInstance;
    }

    private ChatSyncManager() {
        // Called only for its side effect; the returned instance is unused.
        ServiceHolder.getInstance();
        ServiceHolder.getEventBus().register(this);
        Group.addChangedListener(groupListener);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(LoginApi.LoginStatusEvent event) {
        // Does nothing unless the conference service is connected.
        if (!ServiceHolder.getInstance().getConferenceService().isConnected()) {
            return;
        }
        GroupOps.fetchMyGroups(new ObjectResultHandler(true) {
            @Override
            protected void onSuccess(JsonObject eventPayload) {
                super.onSuccess(eventPayload);

                // save first
                Group.syncSavedGroups(eventPayload);

                // After saving, only groups whose server member count is still 0 go into the
                // batched info request.
                List<unnamed.Group> groups = new ArrayList<>();
                for (Group g : Group.getAllGroups()) {
                    if (g.getMembersServerCount() == 0) {
                        groups.add(CallRecordProvider.wrap(g));
                    }
                }
                // Success and failure both go on to fetch group details, so a failed info request
                // still leads to a detail refresh.
                sendOrdersInBatches(groups, new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onFailure(int code, JsonObject errMsg) {
                        super.onFailure(code, errMsg);
                        // fetch group detail
                        ExecutorService executor = Executors.newFixedThreadPool(2);
                        for (Group group : Group.getAllGroups()) {
                            // && binds tighter than ||. A group qualifies when its local member
                            // count differs from the server count and is below 4, or when it has
                            // no local members at all. Each qualifying group gets its own task on
                            // a two-thread pool.
                            if (group.getMemberCount() != group.getMembersServerCount() && group.getMemberCount() < 4 || group.getMemberCount() == 0) {
                                executor.execute(new SessionFetchTask(ChatSyncManager.this, group));
                            }
                        }
                    }

                    @Override
                    public void onSuccess(JsonObject eventPayload) {
                        super.onSuccess(eventPayload);
                        // fetch group detail
                        ExecutorService executor = Executors.newFixedThreadPool(2);
                        for (final Group group : Group.getAllGroups()) {
                            if (group.getMemberCount() != group.getMembersServerCount() && group.getMemberCount() < 4 || group.getMemberCount() == 0) {
                                executor.execute(new SessionFetchTask(ChatSyncManager.this, group));
                            }
                        }
                    }
                });

            }
        });

        // Called outside the fetch handler, so location requests are rebuilt whether or not the
        // group fetch succeeds.
        syncPendingSessions();
    }

    /**
     * 分批请求群信息，每批最多20个
     * @param groups  组
     * @param callback 回调
     */
    private void sendOrdersInBatches(List<unnamed.Group> groups, final RequestCallbacks.ResultCallback callback) {
        // Null or empty input reports success with a null payload at once. This is also how the
        // recursion over batches ends.
        if (groups == null || groups.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        List<unnamed.Group> marked;
        // Splits off the first 20. For 45 groups the requests carry 20, 20 and 5 ids, and each is
        // sent only after the previous batch's result arrives. Both parts are subList views of the
        // caller's list.
        if (groups.size() > 20) {
            marked = groups.subList(20, groups.size());
            groups = groups.subList(0, 20);

        } else {
            marked = null;
        }

        final List<unnamed.Group> remaining = marked;
        GroupOps.fetchGroupsByIds(groups, new ObjectResultHandler(callback, true) {

            @Override
            protected void onSuccess(JsonObject value) {
                // only the last batch reports to the callback
                listener = null;
                // listener is cleared before super runs, so no batch result reaches the
                // callback directly. onSuccess comes from the empty-list branch after the last
                // batch.
                super.onSuccess(value);

                // Each batch is applied before the next one is requested.
                Group.applyGroupList(value);
                sendOrdersInBatches(remaining, callback);
            }
        });
    }

    @Override
    public void refreshGroup(final unnamed.Group group) {
        Group theGroup = Group.findGroup(group);
        theGroup.setMembersServerVersionFlag(null);
        theGroup.refreshDetailIfStale(false, null);
    }

    @Override
    public void loadChatHistory(final unnamed.Group group, final RequestCallbacks.EmptyCallback callback) {
        GroupOps.fetchChatHistory(group, new ObjectResultHandler(callback));
    }

    @Override
    public void loadMemberLocations(final unnamed.Group group, final RequestCallbacks.EmptyCallback callback) {
        // fetch location
        GroupOps.fetchLocationWatch(group, new ObjectResultHandler(true) {
            @Override
            protected void onSuccess(JsonObject eventPayload) {
                super.onSuccess(eventPayload);

                try {
                    final GroupLocationFetchRequest.LocationResp locationResp = Defaults.gson.fromJson(eventPayload, GroupLocationFetchRequest.LocationResp.class);

                    // A response for a different group is rejected as error -3 before any contact
                    // is touched.
                    if (!ObjectUtils.equal(group.getId(), locationResp.getGroupId())) {
                        onFailure(-3, null);
                        return;
                    }
                    for (GroupLocationFetchRequest.LocationResp.LocationItem locationItem : locationResp.getLocations()) {

                        Contact contact = Contact.findByIdText(locationItem.getId());
                        if ((contact != null && !contact.isGroup())) {
                            if (locationItem.getLocation() != null && locationItem.getLocation().getLoc() != null) {
                                List<Double> coordinate = locationItem.getLocation().getLoc().getCoordinates();
                                if (coordinate != null && coordinate.size() >= 2) {
                                    // Element 1 of the list is passed first and element 0 second.
                                    // A list with fewer than two values keeps the old location,
                                    // but the label is still set.
                                    contact.setLocation(coordinate.get(1), coordinate.get(0));
                                }
                                contact.setTagLine(locationItem.getLocation().getDesc());
                            }

                            // The time is seconds since the epoch as a decimal string.
                            // "1700000000" becomes 1700000000000 ms, which is then formatted in
                            // the device's default time zone. A non-numeric value throws and ends
                            // up in the catch below.
                            if (!TextUtils.isEmpty(locationItem.getTime())) {
                                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String date = timeFormat.format(new Date(Long.parseLong(locationItem.getTime()) * 1000L));
                                contact.setCreditNote(date);
                            }
                            // Any action other than break, off or back, including null, sets
                            // UNKNOWN.
                            if ("break".equals(locationItem.getCooperAction())) {
                                Group.findGroup(group).setMemberFenceState(contact, Group.FenceState.BREAK);
                            } else if ("off".equals(locationItem.getCooperAction())) {
                                Group.findGroup(group).setMemberFenceState(contact, Group.FenceState.LOST);
                            } else if ("back".equals(locationItem.getCooperAction())) {
                                Group.findGroup(group).setMemberFenceState(contact, Group.FenceState.NORMAL);
                            } else {
                                Group.findGroup(group).setMemberFenceState(contact, Group.FenceState.UNKNOWN);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception stops the loop. Items already processed keep their updates,
                    // and the whole result is reported as error -3.
                    errorThrowable(null, e);

                    onFailure(-3, null);
                    return;
                }

                // Success is reported only after every item has been applied.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            protected void onFailure(int errorCode, JsonObject errMsg) {
                // Also receives the -3 errors raised above, so the caller sees group mismatches
                // and parse failures as onFailure.
                super.onFailure(errorCode, errMsg);
                if (callback != null) {
                    callback.onFailure(errorCode, null);
                }
            }
        });
    }

    /**
     * OnlineStatusCallback is built without a callback, so the caller is never told when the
     * states arrive.
     */
    @Override
    public void loadOnlineStates(final unnamed.Group group) {
        // fetch online status
        GroupOps.fetchGroupMembers(group, new OnlineStatusCallback(this, group));
    }

    /**
     * 安排同步
     */
    private void scheduleSync() {
        // Once a run is pending, further calls are ignored until syncRunnable clears the flag.
        if (!syncScheduled) {
            syncScheduled = true;
            // Any earlier post is removed first, so only one runnable is ever queued. The delay is
            // 5 × 60 000 = 300 000 ms.
            ThreadUtils.removeWorkerCallbacks(syncRunnable);
            ThreadUtils.postDelayed(DateUtils.MINUTE_IN_MILLIS * 5, syncRunnable);
        }
    }

    /**
     * 重建围栏群的位置请求
     */
    private void syncPendingSessions() {
        // When the self contact is a group, nothing is rebuilt or scheduled.
        if (Contact.self.isGroup()) {
            return;
        }
        // to group's member, need to send watch request to get their location
        LocationRequestScheduler.getInstance().clearRequests();
        // Requests are cleared above and rebuilt from scratch here: groups with flag 1024 that
        // self does not own and that are not dismissed.
        for (Group group : Group.getAllGroups()) {
            if (group.hasFlag(1024) && !group.isSelfOwner() && !group.isDismissed()) {
                final CallRecordProvider groupItem = CallRecordProvider.wrap(group);
                LocationRequestScheduler.getInstance().addRequest(groupItem);
            }
        }
        final HashSet<unnamed.Group> groups = LocationRequestScheduler.getInstance().getRequests();
        info(groups);
        // The scheduler is started and the next run posted only while at least one request exists.
        // The cycle therefore repeats every five minutes and stops once no group qualifies.
        if (groups.size() > 0) {
            LocationRequestScheduler.getInstance().start();
            scheduleSync();
        }
    }

}
