/*
 * Lets the user pick one group from the session list and returns its id to the caller. The
 * launching intent can carry two id lists: groups in "selected" are drawn with a checked, disabled
 * box, and taps on groups in "unselectable" are ignored. Tapping any other group the current user
 * belongs to sets RESULT_OK with the id under "groupid" and closes the screen. The inner fragment
 * and adapter read the activity's two list fields directly, and both treat a null list (extra
 * absent) as empty.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.fragment.SessionListFragment;

import java.util.ArrayList;

import unnamed.BaseContactAdapter;
import unnamed.ViewUtils;

/**
 * 选择群界面
 */
public class PickGroupActivity extends BaseActivity {
    /**
     * 已选择id集合
     */
    ArrayList<String> selectedIds = null;
    /**
     * 不可选择id集合
     */
    ArrayList<String> unselectableIds = null;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_pickgroupsession;
    }

    @Override
    public final void initViews() {
        super.initViews();

        GroupPickerFragment fragment = new GroupPickerFragment();
        // The fragment is added before the extras are read; it touches the id lists only when rows
        // are drawn or tapped, through the activity's fields.
        addFragment(R.id.fragment_container, fragment, false, fragment.getClass().getName());

        Intent intent = getIntent();
        // getStringArrayListExtra yields null when the extra is missing, which is why both inner
        // classes null-check these lists.
        selectedIds = intent.getStringArrayListExtra("selected");
        unselectableIds = intent.getStringArrayListExtra("unselectable");
    }

    /**
     * 选择群组的页面
     */
    @SuppressLint("ValidFragment")
    public final class GroupPickerFragment extends SessionListFragment {
        @Override
        public final void onItemClick2(View view, int position) {
            Object obj = getListView().getItemAtPosition(position);
            // Rows that are not a Group are ignored.
            if (obj instanceof Group) {
                Group group = (Group) getListView().getItemAtPosition(position);
                // The unselectable test comes before the membership test, so a group listed as
                // unselectable stays silent even when the user is not a member.
                if (unselectableIds != null && unselectableIds.contains(group.getId())) {
                    // 不可选择
                    return;
                }

                if (group != null && !group.containsSelf()) {
                    ViewUtils.showToast("您不是该群的正式成员");
                    return;
                }

                BaseContactAdapter.ContactViewHolder holder = (BaseContactAdapter.ContactViewHolder) view.getTag();
                // Flips the row's box as visual feedback just before the screen closes.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                // The launching intent is reused as the result, so the caller gets back its own
                // "selected" and "unselectable" extras alongside "groupid".
                Intent intent = getIntent();
                intent.putExtra("groupid", group.getId());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }


        @Override
        public final BaseContactAdapter createAdapter() {
            return new SelectableMemberAdapter(getActivity());
        }

    }

    /**
     * 群列表适配器，已选群显示为勾选
     */
    public final class SelectableMemberAdapter extends BaseContactAdapter {
        public SelectableMemberAdapter(Context context) {
            super(context);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            if (view.getTag() instanceof ContactViewHolder) {
                ContactViewHolder holder = (ContactViewHolder) view.getTag();
                // Rows the base adapter drew without an item keep whatever state the base adapter
                // gave them.
                if (holder == null || holder.item == null) {
                    return view;
                }

                // Example: with "selected" = ["g1"], the g1 row shows a visible checked box; every
                // other row hides its box with INVISIBLE, so it still takes up layout space.
                if (selectedIds != null && selectedIds.contains(holder.item.getId())) {
                    // 选中且不可取消
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setVisibility(View.INVISIBLE);
                }

                // Boxes are display-only in every row; picking happens through onItemClick2, not
                // the check box.
                holder.checkBox.setEnabled(false);
            }

            return view;
        }
    }
}
