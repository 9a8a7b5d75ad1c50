/*
 * Serves contacts as list items for a ContactSource singleton and fills in their details from
 * remote requests. Lookups wrap Contact objects in CallRecordItem. An unknown positive id creates
 * a placeholder contact and queues it, and a single background thread coalesces the queue into one
 * detail load. When a login status event arrives while logged in, it refreshes the self contact,
 * syncs the friend list, loads details for nameless contacts and then loads remarks for unowned
 * visible ones. Both loaders send at most twenty items per request and chain the rest from each
 * success.
 */
package cn.com.dormetra.phonecall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ContactDetailRequest;
import unnamed.ContactSource;
import unnamed.ListItem;
import unnamed.LocationNotifier;
import unnamed.LoginApi;
import unnamed.ObjectResultHandler;
import unnamed.RequestCallbacks;
import com.google.gson.JsonObject;
import unnamed.ResultHandler;
import unnamed.ServiceHolder;
import unnamed.StringUtils;
import unnamed.ThreadUtils;

public final class CallRecordManager extends ContactSource {
    /**
     * Holds contacts created by getOrCreateItem that are waiting for a detail load. Every access
     * is synchronized on the list itself, and the background task empties it each time it drains
     * it.
     */
    static final LinkedList<Contact> pendingRecords = new LinkedList<>();

    public static CallRecordManager getInstance() {
        return instance;
    }

    private CallRecordManager() {
        // Runs once, during static initialization of instance, so the singleton receives login
        // status events from the shared event bus from then on.
        ServiceHolder.getInstance().getEventBus().register(this);
    }

    @Override
    public ListItem getItem(long id) {
        return CallRecordItem.wrap(Contact.findById(id));
    }

    @Override
    public ListItem getOrCreateItem(long id) {
        Contact item = Contact.findById(id);
        // Ids of zero or below never create a contact; in that case the method wraps null and
        // returns null.
        if (item == null && id > 0) {
            item = Contact.findOrCreate(id, Contact.TYPE_PERSON, true);
            synchronized (pendingRecords) {
                pendingRecords.add(item);
                // Only the add that takes the queue from empty to one schedules a task; later adds
                // inside the 500 ms pause join the same batch. For example, three unknown ids
                // requested within that window produce one task and one load of three items.
                if (pendingRecords.size() == 1) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtils.sleep(500);
                            synchronized (pendingRecords) {
                                if (pendingRecords.size() != 0) {
                                    List<ListItem> batch = new ArrayList<>();
                                    for (Contact item : pendingRecords) {
                                        batch.add(CallRecordItem.wrap(item));
                                    }
                                    // The queue is cleared while the lock is still held, so an add
                                    // arriving after this point starts a fresh task instead of
                                    // being lost or loaded twice.
                                    pendingRecords.clear();
                                    loadBatch(batch, (RequestCallbacks.EmptyCallback)null);
                                }
                            }
                        }
                    });
                }
            }
        }
        return CallRecordItem.wrap(item);
    }

    @Override
    public ListItem getSelf() {
        return CallRecordItem.wrap(Contact.self);
    }

    @Override
    public long getSelfId() {
        return Contact.self.getContactId();
    }

    @Override
    public void loadDetail(ListItem item, RequestCallbacks.EmptyCallback task) {
        // Requests details for one item. On success the result is applied to the contacts before
        // the superclass handler notifies the caller's task.
        LocationNotifier.sendRequest(Collections.singleton(item), new ResultHandler(task) {
            @Override
            protected void onSuccess(Object result) {
                ContactDetailRequest.DetailResult detailResult = (ContactDetailRequest.DetailResult)result;
                Contact.applyDetailResult(detailResult);
                super.onSuccess(detailResult);
            }
        });
    }

    @Override
    public void syncDetail(ListItem item, RequestCallbacks.EmptyCallback task) {
        // Sends the same single-item request, but handles the response as JSON and applies it as
        // remarks.
        LocationNotifier.sendRequest(Collections.singleton(item), new ObjectResultHandler(task) {
            @Override
            protected void onSuccess(JsonObject requestInfo) {
                Contact.syncRemarks(requestInfo);
                super.onSuccess(requestInfo);
            }
        });
    }

    @Override
    public void fetchInfo(JsonObject requestInfo, RequestCallbacks.ResultCallback callback) {
        LocationNotifier.sendRequest(requestInfo, new ObjectResultHandler(callback, true) {
            @Override
            protected void onSuccess(JsonObject requestInfo) {
                super.onSuccess(requestInfo);
            }
        });
    }

    /**
     * POSTING runs this on whichever thread posts the event. Events received while logged out do
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(LoginApi.LoginStatusEvent event) {
        if (ServiceHolder.getInstance().getConferenceService().isLoggedIn()) {
            Contact.updateSelf(ServiceHolder.getInstance().getConferenceService().getUserInfo());
            LocationNotifier.sendRequest(new ObjectResultHandler(true) {
                @Override
                protected void onSuccess(JsonObject requestInfo) {
                    super.onSuccess(requestInfo);
                    Contact.syncFriendList(requestInfo);
                    List<ListItem> batch = new ArrayList<>();
                    for (Contact item : Contact.getAllContacts()) {
                        // Contacts with a blank profile name get their extra info cleared and are
                        // queued for a detail load.
                        if (StringUtils.isBlank(item.getProfileName())) {
                            item.setExtraInfo(null);
                            batch.add(CallRecordItem.wrap(item));
                        }
                    }
                    // The follow-up remarks load runs whether the detail load succeeds or fails
                    // with a code, so both handlers build the same list: visible contacts with no
                    // positive owner id and no box user ids.
                    loadBatch(batch, new RequestCallbacks.EmptyCallback() {
                        @Override
                        protected void onSuccessSimple() {
                            List<ListItem> batch = new ArrayList<>();
                            for (Contact item : Contact.getVisibleContacts()) {
                                if (item.getOwnerId() <= 0 && item.getBoxUserIds().size() == 0) {
                                    batch.add(CallRecordItem.wrap(item));
                                }
                            }
                            // The cast selects the ResultCallback overload, which syncs remarks
                            // instead of applying details.
                            loadBatch(batch, (RequestCallbacks.ResultCallback)null);
                        }

                        @Override
                        protected void onFailureCode(int code) {
                            List<ListItem> batch = new ArrayList<>();
                            for (Contact item : Contact.getVisibleContacts()) {
                                if (item.getOwnerId() <= 0 && item.getBoxUserIds().size() == 0) {
                                    batch.add(CallRecordItem.wrap(item));
                                }
                            }
                            loadBatch(batch, (RequestCallbacks.ResultCallback)null);
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads details in chunks of twenty, sending each next chunk from the previous chunk's
     * success. A null or empty list notifies the task at once with null. For example, 45 items go
     * out as 20, 20 and 5, and the final call, with null remains, calls task.onSuccess. Only a
     * successful response continues the chain.
     */
    private void loadBatch(List<ListItem> list, final RequestCallbacks.EmptyCallback task) {
        if (list == null || list.size() == 0) {
            if (task != null) {
                task.onSuccess(null);
            }
            return;
        }
        int size = list.size();
        List<ListItem> remains;
        if (size > 20) {
            // subList returns views of the caller's list, so that list must not be structurally
            // changed until the chain finishes.
            remains = list.subList(20, size);
            list = list.subList(0, 20);
        } else {
            remains = null;
        }
        LocationNotifier.sendRequest(list, new ResultHandler(task) {
            @Override
            protected void onSuccess(Object result) {
                ContactDetailRequest.DetailResult detailResult = (ContactDetailRequest.DetailResult)result;
                // the task is notified only once the remaining batches are loaded
                listener = null;
                super.onSuccess(detailResult);
                Contact.applyDetailResult(detailResult);
                CallRecordManager.this.loadBatch(remains, task);
            }
        });
    }

    /**
     * Uses the same twenty-item chunking as the detail overload, but syncs each response as
     * remarks.
     */
    private void loadBatch(List<ListItem> list, final RequestCallbacks.ResultCallback task) {
        if (list == null || list.size() == 0) {
            if (task != null) {
                task.onSuccess(null);
            }
            return;
        }
        int size = list.size();
        List<ListItem> remains;
        if (size > 20) {
            remains = list.subList(20, size);
            list = list.subList(0, 20);
        } else {
            remains = null;
        }
        LocationNotifier.sendRequest(list, new ObjectResultHandler(task, true) {
            @Override
            protected void onSuccess(JsonObject requestInfo) {
                // the task is notified only once the remaining batches are loaded
                listener = null;
                super.onSuccess(requestInfo);
                Contact.syncRemarks(requestInfo);
                CallRecordManager.this.loadBatch(remains, task);
            }
        });
    }

    private final static CallRecordManager instance = new CallRecordManager();

    /**
     * A single worker thread, so queued batch loads run one after another and never overlap.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();
}
