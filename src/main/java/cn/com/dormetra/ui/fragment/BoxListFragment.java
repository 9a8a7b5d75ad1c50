/*
 * Shows a searchable list of cached box sessions and opens a remote-control screen for the one the
 * user picks. initViews builds the adapter with the current search text, bindListeners sends item
 * clicks to openItem and every text edit to adapter.search, and onResume filters right away and
 * again after DeviceInfo.requestDevices succeeds. openItem looks up the Contact for the clicked
 * session. Unless it is a group that is owned or boxed or already used, an expired session is
 * dropped from DeviceLastTimeStore and the list is filtered again instead of opened. The back key
 * clears the search box while it has focus.
 */
package cn.com.dormetra.ui.fragment;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.layout.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.CachedSession;
import unnamed.ConferenceSearchAdapter;
import unnamed.DeviceLastTimeStore;
import unnamed.RequestCallbacks;
import unnamed.ViewUtils;
import unnamed.Logger;

/**
 * 加载会议盒子列表.
 */
public final class BoxListFragment extends BaseFragment {
    /**
     * Assigned in initViews; the click listener, handleKey, onResume and openItem all dereference
     * it, so initViews must run before any of them.
     */
    private ListView listView;
    /**
     * 搜索适配器
     *
     * @see ConferenceSearchAdapter
     */
    ConferenceSearchAdapter adapter;
    /**
     * 搜索框
     *
     * @see ClearEditText
     */
    private ClearEditText searchEdit;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conference_list;
    }

    @Override
    public void initViews(View rootView) {
        // 初始化View
        listView = (ListView) rootView.findViewById(R.id.list);
        TextView emptyView = (TextView) rootView.findViewById(R.id.emptyview);
        searchEdit = (ClearEditText) rootView.findViewById(R.id.filter_edit);
        // The ListView shows this view by itself whenever the adapter has no rows, for example
        // when a filter matches nothing.
        listView.setEmptyView(emptyView);
        // 创建适配器对象
        String searchText = searchEdit == null ? "" : searchEdit.getText().toString();
        // The adapter starts filtered by whatever text the search box holds; with no box found it
        // starts with an empty query.
        adapter = new ConferenceSearchAdapter(getActivity(), searchText);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query is captured once here, so the network callback below filters with the text
        // present at resume time, not with later edits.
        final String query = searchEdit.getText().toString();
        // Filters the data already held at once, so the list is not stale while the device request
        // is in flight.
        adapter.search(query);
        // 重新赋值原先数据,进行筛选
        DeviceInfo.requestDevices(new RequestCallbacks.ResultCallback() {
            @Override
            public void onFailure(int requestId, JsonObject data) {
                ViewUtils.showToast("网络异常，请重试");
            }

            @Override
            public void onSuccess(JsonObject data) {
                // The callback can arrive after the fragment has left its activity; with no
                // activity there is nothing to update. Otherwise the search is posted to the UI
                // thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.search(query);
                        }
                    });
                }
            }
        });

        // Focus moves to the list only when there is no search text, so a search in progress keeps
        // focus in the box.
        if (searchEdit != null && TextUtils.isEmpty(searchEdit.getText().toString())) {
            listView.requestFocus();
        }
    }

    /**
     * 在返回键按下的时候,如果其子类想拦截它的话,就重写这个方法
     *
     * @return true，拦截返回键按下事件，false，按默认逻辑处理返回键按下事件
     */
    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        boolean ret = false;

        // The back key is consumed only when the search box has focus. Clearing it fires the text
        // watcher, which searches with an empty query; focus then moves to the list. In every
        // other case this returns false and the default back handling runs.
        if (KeyEvent.KEYCODE_BACK == keyCode && null != searchEdit && searchEdit.hasFocus()) {
            System.out.println("不居中");
            searchEdit.setText("");
            listView.requestFocus();
            ret = true;
        }

        return ret;
    }

    @Override
    public void bindListeners(Activity host, View rootView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With an empty search the keyboard is hidden and focus moves to the list; with
                // text present the keyboard is left as it is.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    ViewUtils.hideKeyboard(getActivity(), searchEdit);
                    listView.requestFocus();
                }

                openItem(position);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including the setText("") from handleKey, filters the adapter
                // again.
                adapter.search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    public void openItem(int position) {
        // Assumes every adapter row is a CachedSession whose id is also the contact's id text.
        CachedSession cachedSession = (CachedSession) listView.getItemAtPosition(position);

        String deviceId = cachedSession.getId();
        Contact entry = Contact.findByIdText(deviceId);

        Set<Contact> usedSet = DeviceInfo.usedDevices.keySet();
        // True only for a group contact that is owned or boxed, or that is a key in
        // DeviceInfo.usedDevices. Such contacts skip the expiry check and always open.
        boolean usedContact = entry.isGroup() && (entry.isOwnedOrBoxed(false, true) || usedSet.contains(entry));

        if (!usedContact) {
            long deviceLastTime = cachedSession.getExpiryTime();
            long currentTime = System.currentTimeMillis();
            Logger.debug(deviceLastTime, currentTime);
            // Both values are compared in milliseconds. Expiry 1000 with now 2000 counts as
            // expired; an expiry equal to now does not.
            if (deviceLastTime < currentTime) {
                ViewUtils.showToast("已过期.请重新扫描");
                List<CachedSession> lastTimes = DeviceLastTimeStore.getInstance().loadLastTimes();
                if (lastTimes != null && lastTimes.size() != 0) {
                    // The loop walks a copy and removes from the original list. The break stops
                    // after the first session with this id, so only one entry is removed.
                    List<CachedSession> copy = new ArrayList<>(lastTimes);
                    for (CachedSession deviceLastTimeEntry : copy) {
                        if (deviceId.equals(deviceLastTimeEntry.getId())) {
                            lastTimes.remove(deviceLastTimeEntry);
                            break;
                        }
                    }
                    // The shortened list is saved only when the stored list was non-empty.
                    DeviceLastTimeStore.saveLastTimes(lastTimes);
                }
                // Filters again with the current text so the removed session disappears, then
                // returns without opening anything.
                adapter.search(searchEdit.getText().toString());
                return;
            }
        }

        Intent intent = new Intent(getActivity(), MxRemoteActivity.class);
        // The id is passed as a Long, so an id that is not numeric makes Long.valueOf throw
        // NumberFormatException.
        intent.putExtra("contact_id", Long.valueOf(deviceId));
        intent.putExtra("scaned_box", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(intent);
    }
}
