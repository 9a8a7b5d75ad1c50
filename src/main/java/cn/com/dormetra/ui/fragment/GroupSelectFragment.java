/*
 * Group picker list: tapping a row hands that row's Group to the hosting ContactSelectActivity
 * instead of opening a chat.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;

import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.ContactSelectActivity;

/**
 * 多人选择群组界面
 */
public final class GroupSelectFragment extends SessionListFragment {

    /**
     * 选择群的条目被触发:把选中的群交给GroupCreatingActivity
     * @param position 索引位置
     */
    @Override
    public final void onItemClick2(View view, int position) {
        // The position is used directly because no header is added here. The casts require a
        // ContactSelectActivity host and a Group row.
        Group group = (Group) listView.getItemAtPosition(position);
        ((ContactSelectActivity) getActivity()).onGroupLoaded(group);
    }
}
