/*
 * Shows groups in a ListView through the adapter that createAdapter returns, and reloads that
 * adapter whenever Group reports a change. initViews finds the list and calls initAdapter;
 * subclasses override initAdapter to add headers first. Every click goes through onItemClick2, so
 * a subclass changes tap behaviour by overriding only that method.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.SessionActivity;

import unnamed.BaseContactAdapter;
import unnamed.Logger;
import unnamed.NotifyDispatcher;

/**
 * 消息列表界面 Fragment.<br>
 * 
 */
public class SessionListFragment extends BaseFragment {
    BaseContactAdapter adapter;

    /**
     * Added to Group in each onResume and removed in onDestroy. The adapter reload is posted to
     * the UI thread, because the list must be changed there.
     */
    NotifyDispatcher.ChangeListener<Group> dataObserver = new NotifyDispatcher.ChangeListener() {
        @Override
        public void onChanged(Object notifier, int partId, Object[] args) {
            Logger.verbose("onChanged");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reload();
                }
            });
        }
    };

    ListView listView;

    public final ListView getListView() {
        return listView;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_session_list;
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void initViews(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.session_list);
        initAdapter();
    }

    /**
     * 初始化listener.
     */
    @Override
    public final void bindListeners(Activity activity, View rootView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                onItemClick2(view, position);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Group.addChangedListener(dataObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Group.removeChangedListener(dataObserver);
    }

    /**
     * Subclasses that add header views override this method and call it only after adding them, so
     * the adapter is set after the headers.
     */
    void initAdapter() {
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * adapter
     * @return
     */
    public BaseContactAdapter createAdapter(){
        return new BaseContactAdapter(getActivity());
    }

    /**
     * 条目点击事件,显示聊天窗口
     * @param position
     */
    public void onItemClick2(View view, int position) {
        // Only Group rows open a chat. findByGroup is called with true, and the resulting session
        // id is passed to SessionActivity as "id".
        if (listView.getItemAtPosition(position) instanceof Group) {
            Group group = (Group) listView.getItemAtPosition(position);
            Intent intent =new Intent(getActivity(), SessionActivity.class);
            intent.putExtra("id",
                    ChatSession.findByGroup(group, true).getId());
            startActivity(intent);
        }
    }
}
