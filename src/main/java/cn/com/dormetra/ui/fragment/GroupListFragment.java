/*
 * Lists groups behind a fixed "create new group" row that is added as a ListView header. Tapping
 * that row opens GroupCreatingActivity. Any other position goes to the inherited handling, which
 * opens the tapped group's chat session.
 */
package cn.com.dormetra.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;

import unnamed.BaseContactAdapter;
import unnamed.GroupListAdapter;

/**
 * 群列表 Fragment.<br>
 *
 */
public final class GroupListFragment extends SessionListFragment {
	@Override
	final void initAdapter() {
        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.header_create_new_group_item, listView, false);
        // The header is added before super.initAdapter sets the adapter, so it occupies position
        // 0.
        listView.addHeaderView(header);
		super.initAdapter();
	}

	@Override
	public final BaseContactAdapter createAdapter() {
		return new GroupListAdapter(getActivity());
	}

    /**
     * 点击位置0时跳转到创建群聊的界面，否则按群条目处理
     * @param position 位置
     */
	@Override
    public final void onItemClick2(View view,int position) {
        // ListView positions count header views, so position 0 is always the create row.
        if (position == 0) {
            startActivity(new Intent(getActivity(),
                    GroupCreatingActivity.class));
            return;
        }
		super.onItemClick2(view, position);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	}
}
