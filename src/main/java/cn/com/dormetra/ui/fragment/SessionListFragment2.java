/*
 * Shows the user's chat sessions in a list with a status header, keeps the list and each group's
 * in-conference state current, and lets the user open or delete sessions. initViews builds the
 * header and adapter, then subscribes to ChatSession, Group, Contact and conference change sources
 * and registers a broadcast receiver; onDestroy removes those same subscriptions. Change callbacks
 * ask the adapter to refresh on the UI thread with the shared ProgressHandler, while broadcasts
 * and SIP registration changes redraw the header status. onResume sends up to 33 group ids in one
 * request and marks each group IN or NOT_IN from the keys of the returned JSON object.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.entity.AppInfo;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.PCLoginActivity;
import cn.com.dormetra.ui.activity.SessionActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneSimpleListener;
import org.linphone.core.LinphoneCore;

import unnamed.AppContext;
import unnamed.AppSettings;
import unnamed.ConversationListAdapter;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.ObjectCodec;
import unnamed.PreferenceStore;
import unnamed.ProgressHandler;
import com.google.gson.JsonObject;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;

public final class SessionListFragment2 extends BaseFragment implements
        LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener {
    private ListView listView = null;
    private View headerView = null;
    /**
     * Starts true, so on a reachable server the header status row stays hidden until a
     * registration check finds the default proxy not registered.
     */
    private boolean registered = true;
    /**
     * Set once in the constructor; initViews adds confListener to this instance and onDestroy
     * removes it from the same one.
     */
    private ConferenceManager2 confManager;

    public SessionListFragment2() {
        confManager = ServiceHolder.getInstance().getSettingsStore();
    }

    ConversationListAdapter adapter;
    /**
     * Created in initViews and passed to every adapter.postRefresh call in this class.
     */
    ProgressHandler sessionData = null;

    public
    @Override
    int getLayoutId() {
        return R.layout.fragment_session_list2;
    }


    public
    @Override
    void initViews(View view) {
        sessionData = new ProgressHandler(getActivity(), null);
        listView = (ListView) view.findViewById(R.id.listView);

        // Item click, selection and scroll listeners are attached only when the minxinListTap
        // setting is enabled; the context menu listener below is set either way.
        if (AppSettings.getInstance().minxinListTap.isEnabled()) {
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemSelectedListener(itemSelectedListener);
            listView.setOnScrollListener(scrollListener);
        }

        TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
        listView.setEmptyView(emptyView);
        emptyView.setText("欢迎使用" + getString(R.string.app_name) + "服务");

        // Inflated with the list as parent but not attached. addHeaderView then makes it position
        // 0, which is why the listeners treat position 0 as the header and map list position p to
        // adapter item p - 1.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.session_list_header2, listView, false);

        // Added before setAdapter below, the order older ListView versions require for header
        // views.
        listView.addHeaderView(headerView);
        // Runs after headerView is assigned; before that, updateStatusView returns at once.
        updateStatusView();
        if (AppContext.showsAppName()) {
            // When the decoded object is null, the welcome string is formatted with an empty app
            // name.
            AppInfo x = (AppInfo) ObjectCodec.fromBase64("app_info");
            String welcome = getResources().getString(R.string.welcome_to, x == null ? "" : x.getAppName());
            TextView tv = (TextView) headerView.findViewById(R.id.navi_title);
            if (tv != null) {
                tv.setText(welcome);
            }
        }

        adapter = new ConversationListAdapter(getActivity());
        listView.setAdapter(adapter);
        //注册listview 的上下文菜单
        listView.setOnCreateContextMenuListener(contextMenuListener);


        // Each subscription made here and the receiver registered below are undone in onDestroy.
        ChatSession.addListener(entryListener);
        Group.addChangedListener(sessionListener);
        Contact.addListener(eventListener);
        confManager.addListener(confListener);


        registerBroadcast();

    }


    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public final void onItemSelected(AdapterView<?> param, View view, int position, long id) {
            Logger.infoTag("greenfinch", null, "onItemSelected:" + adapter.getSelectedPosition() + "--" + adapter.getMode() + "---" + param.getClass().getName(), new Object[0]);
            // Position 0 is the header view, which has no ChatSession behind it; list positions
            // are one ahead of the adapter's, whose items may have been reloaded since the
            // selection was made (rows past them have nothing to redraw).
            if (position == 0 || position > adapter.getCount())
                return;

            // The mode is set before either row is redrawn, so both the old and the new selected
            // rows are rebound under it.
            adapter.setMode(position);

            // Rebinds the previously selected row in place: the child index is its list position
            // minus the first visible position, and the adapter index is one less because of the
            // header. For example, an old selection of 5 with first visible 3 gives child 2 and
            // adapter item 4.
            int selPosition = adapter.getSelectedPosition();
            if (selPosition != -1 && selPosition <= adapter.getCount()) {
                int firstPos = listView.getFirstVisiblePosition();

                View itemView = listView.getChildAt(selPosition - firstPos);
                adapter.getView(selPosition - 1, itemView, listView);
            }

            // Stored only after the old row is redrawn, so the next selection event finds this row
            // as the previous one.
            adapter.setSelectedPosition(position);
            View itemView = view;
            AdapterView adapterView = param;
            adapter.getView(position - 1, itemView, adapterView);
        }

        public final void onNothingSelected(AdapterView<?> param) {
        }
    };


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0)
                return;
            // Positions here include the header, so the item is read through the list rather than
            // the adapter; position 0 was already rejected above.
            ChatSession chatSession = (ChatSession) listView.getItemAtPosition(position);

            Group group = chatSession.getGroup();

            // A detail refresh is requested when the group has no members or no members server
            // version flag; 5 members with a flag skips it, 0 members refreshes whatever the flag.
            // The session opens in both cases.
            if (group != null && !(((group.getMemberCount() != 0)) && (group.getMembersServerVersionFlag() != null))) {
                group.refreshDetailIfStale(false, null);
            }

            Intent intent = new Intent(getActivity(), SessionActivity.class);
            // SessionActivity receives only the session id, under the "id" extra.
            intent.putExtra("id", chatSession.getId());
            startActivity(intent);
        }
    };


    /**
     * scroll listener
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public final void onScrollStateChanged(AbsListView param, int state) {
        }

        public final void onScroll(AbsListView param, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };


    public
    @Override
    void bindListeners(Activity activity, View x) {
        // Reads from headerView, so this must run after initViews has inflated the header.
        View conf = headerView.findViewById(R.id.myOnlineDevices);
        conf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PCLoginActivity.class);
                intent.putExtra("kick", true);
                startActivity(intent);
            }
        });
    }

    public void onResume() {
        super.onResume();


        //查询列表中前 33 个群组会话的会议状态
        List<ChatSession> chatSessions = adapter.getItems();
        // The set keeps each group id once, even if several sessions share a group.
        Set<String> groupIdList = new HashSet();
        // i counts only group sessions, so other sessions don't use up the limit; once 33 groups
        // are taken, i is 33 and the next pass breaks. With 40 group sessions, the first 33 in
        // adapter order are queried.
        int i = 0;
        for (ChatSession chatSession : chatSessions) {
            if (i > 32) {
                break;
            }
            if (chatSession.isGroup()) {
                groupIdList.add(chatSession.getName());
                i++;
            }
        }
        // No request is sent when the items hold no group session, including when the list is
        // empty.
        if (groupIdList.size() > 0) {
            ServiceHolder.getInstance().getSettingsStore().inviteMembers(groupIdList, new RequestCallbacks.ResultCallback() {

                @Override
                public void onFailure(int errno, JsonObject errText) {
                    Logger.info("queryConfByGroupIds onFailure ");
                    super.onFailure(errno, errText);

                }

                @Override
                public void onSuccess(JsonObject data) {

                    JsonObject result = (JsonObject) data;
                    super.onSuccess(result);

                    // A null payload leaves every group's status unchanged.
                    if (result == null) {
                        return;
                    }

                    // Each queried group whose id is a key of the result is marked IN and every
                    // other queried group NOT_IN; groups past the first 33 keep whatever status
                    // they had.
                    for (String gid : groupIdList) {
                        Group group = Group.getOrCreateGroup(gid);
                        if (group == null) {
                            continue;
                        }

                        if (result.has(gid)) {
                            group.setInConfStatus(Group.InConfStatus.IN);
                        } else {
                            group.setInConfStatus(Group.InConfStatus.NOT_IN);
                        }
                    }

                    // Posted after all statuses are set, so one refresh shows every update.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refresh();
                        }
                    });
                }
            });

        }

    }

    @Override
    public void onDestroy() {
        // Mirrors initViews: removes the three change listeners, the broadcast receiver and the
        // conference listener before the superclass teardown.
        ChatSession.removeListener(entryListener);
        Group.removeChangedListener(sessionListener);
        Contact.removeListener(eventListener);

        getActivity().unregisterReceiver(timeReceiver);

        confManager.removeListener(confListener);
        super.onDestroy();
    }

    NotifyDispatcher.ChangeListener<ChatSession> entryListener = new NotifyDispatcher.ChangeListener<ChatSession>() {

        // Every ChatSession change, whatever its event code, triggers a refresh; runOnUiThread
        // runs it on the UI thread whichever thread delivers the event.
        public final void onChanged(final ChatSession param, int event, final Object[] args) {
            getActivity().runOnUiThread(new Runnable() {
                public final void run() {
                    adapter.postRefresh(sessionData);
                }
            });
        }
    };


    NotifyDispatcher.ChangeListener<Group> sessionListener = new NotifyDispatcher.ChangeListener<Group>() {
        public final void onChanged(final Group param, int event, final Object[] args) {
            // Only these three event codes refresh the list; other group events are ignored.
            switch (event) {

                case 121:
                case 122:
                case 123:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.postRefresh(sessionData);
                        }
                    });

                    break;
            }

        }
    };

    NotifyDispatcher.ChangeListener<Contact> eventListener = new NotifyDispatcher.ChangeListener<Contact>() {
        public final void onChanged(Contact param, int event, Object[] args) {
            // Likewise, only these two contact event codes refresh the list.
            switch (event) {
                case 3:
                case 103:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.postRefresh(sessionData);
                        }
                    });
                    break;
            }

        }
    };

    /**
     * 注册广播：PC 登录状态、可用性、服务器连接状态、时间
     */
    private void registerBroadcast() {

        // The three app-specific actions only redraw the header status; ACTION_TIME_TICK arrives
        // once a minute and refreshes the list rows instead.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.homedoorbroadcast.pcLoginStatus");//pc 广播接收器
        filter.addAction("cn.com.homedoorbroadcast.availability");
        filter.addAction("cn.com.homedoorbroadcast.serverConnectStatus");
        filter.addAction(Intent.ACTION_TIME_TICK);//时间广播接收器
        getActivity().registerReceiver(timeReceiver, filter);
    }


    BroadcastReceiver timeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.warn(intent.toString());
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_TIME_TICK)) {
                // 时间广播
                adapter.postRefresh(sessionData);
            } else if (action.equals("cn.com.homedoorbroadcast.pcLoginStatus")) {
                // pc 广播
                updateStatusView();
            } else if (action.equals("cn.com.homedoorbroadcast.availability")) {
                // availability 广播
                updateStatusView();
            } else if (action.equals("cn.com.homedoorbroadcast.serverConnectStatus")) {
                // connect 广播
                updateStatusView();
            }
        }
    };


    /**
     * 创建上下文菜单
     */
    View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // A row with a session gets a menu titled with its display name and a single delete
            // item with id 1, which onContextItemSelected handles; a position with no session gets
            // neither.
            if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                ChatSession session = (ChatSession) listView.getItemAtPosition(info.position);
                if (session == null) {
                    return;
                }
                String title = session.getDisplayName();

                menu.setHeaderTitle(title);
                menu.add(0, 1, 0, "删除此会话");

            }
        }
    };

    /**
     * 触发上下文菜单
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns true for every item, including ids other than 1, so the selection is always
        // treated as consumed.
        ContextMenu.ContextMenuInfo info1 = item.getMenuInfo();

        if (info1 instanceof AdapterView.AdapterContextMenuInfo) {

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) info1;
            ChatSession entry = (ChatSession) listView.getItemAtPosition(info.position);

            switch (item.getItemId()) {

                case 1:
                    Group group = entry.getGroup();


                    // A session of a non-system group is removed as a whole group when the group
                    // is dismissed or has no members server version flag; every other session,
                    // group or not, is deleted as a session only.
                    if (entry.isGroup() && (!group.isSysGroup()) && (group.isDismissed() || (group.getMembersServerVersionFlag() == null))) {

                        //对群组的删除
                        Group.removeGroup(group);

                    } else {//对会话的删除
                        ChatSession.delete(entry);
                    }

                    break;
            }

        }
        return true;
    }


    /**
     * Only errors and state changes touch group status: an error marks the group NOT_IN, and any
     * state change, whatever the state string, marks it IN.
     */
    ConferenceManager2.ConferenceListener confListener = new ConferenceManager2.ConferenceListener() {
        @Override
        public void onSpeakerChanged(boolean speakerEnabled) {

        }

        @Override
        public void onConferenceChanged(Conference conference) {

        }

        @Override
        public void onConferenceEnded(Conference conference) {

        }

        @Override
        public void onError(String groupId) {
            Group g = Group.getOrCreateGroup(groupId);
            if (g != null) {
                g.setInConfStatus(Group.InConfStatus.NOT_IN);
            }
        }

        @Override
        public void onStateChanged(String groupId, String state) {
            Group g = Group.getOrCreateGroup(groupId);
            if (g != null) {
                g.setInConfStatus(Group.InConfStatus.IN);
            }
        }
    };

    /**
     * Picks one of four header states. No network shows the error text with the spinner hidden;
     * server unreachable shows "connecting..." with the spinner visible; reachable but
     * unregistered shows "connecting.." and leaves the spinner as it was; reachable and registered
     * hides the row. The PC devices entry is shown only while a PC login is recorded, regardless
     * of those states.
     */
    public void updateStatusView() {
        if (headerView == null) {
            return;
        }
        View headerStatusLayout = headerView.findViewById(R.id.sessionListHeaderStatus);
        TextView statusIndicatorTv = (TextView) headerView.findViewById(R.id.sessionListHeaderStatusTv);
        ProgressBar statusProgressBar = (ProgressBar) headerView.findViewById(R.id.sessionListHeaderStatusProgress);

        if (!PhoneCallApplication.networkAvailable()) {
            headerStatusLayout.setVisibility(View.VISIBLE);
            statusIndicatorTv.setText("网络异常");
            statusProgressBar.setVisibility(View.INVISIBLE);
        } else {
            if (!PhoneCallApplication.isServerUnreachable()) {
                if (!registered) {
                    LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                    headerStatusLayout.setVisibility(View.VISIBLE);
                    statusIndicatorTv.setText("正在连接..");
                } else {
                    headerStatusLayout.setVisibility(View.GONE);
                }
            } else {
                headerStatusLayout.setVisibility(View.VISIBLE);
                statusIndicatorTv.setText("正在连接...");
                statusProgressBar.setVisibility(View.VISIBLE);
            }
        }

        View connectToPcEntry = headerView.findViewById(R.id.myOnlineDevices);
        if (connectToPcEntry != null) {
            connectToPcEntry.setVisibility(PreferenceStore.isPcLoggedIn() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {

        //检查 sip 注册状态
        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null || lc.getDefaultProxyConfig() == null) {
            return;
        }

        // Any state other than RegistrationOk, including in-progress states, counts as not
        // registered.
        if (!lc.getDefaultProxyConfig().getState().equals(LinphoneCore.RegistrationState.RegistrationOk)) {
            Logger.error("sip registration failed");
            registered = false;
        } else {
            Logger.debug("sip registration success");
            registered = true;
        }
        updateStatusView();
    }

}
