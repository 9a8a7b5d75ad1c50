/*
 * Lists call members, each with a checkbox; checking a member shows its delete button. Checked
 * members are tracked in the adapter, so that state survives row recycling. Pressing delete
 * removes the member through Group.removePoll and from the list, then refreshes. The list is held
 * by reference, so the caller's list shrinks too. setItems swaps in a new list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.CallDetail;
import cn.com.dormetra.phonecall.Group;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MemberListAdapter extends IndexedAdapter {
	private final class MemberViewHolder {
		CheckBox checkBox;
		ImageView deleteButton;
		TextView nameView;
	}
	
	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}
	
	private LayoutInflater inflater = null;
	private List<CallDetail> items;
	/**
	 * Keyed by the CallDetail object itself, so lookups rely on its equals and hashCode; only the
	 * checkbox listener and the delete button change it.
	 */
	private final Set<CallDetail> checkedMembers = new HashSet<CallDetail>();
	
	public MemberListAdapter(Context context, List<CallDetail> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}
	
	private CallDetail getItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		final MemberViewHolder viewHolder;
		
		final CallDetail member = getItemAt(position);
		
		if (view == null) {
			view = inflater.inflate(R.layout.group_conf_member_manage_item, null);
			viewHolder = new MemberViewHolder();
			viewHolder.checkBox = (CheckBox)view.findViewById(R.id.check);
			viewHolder.checkBox.setChecked(false);
			viewHolder.deleteButton = (ImageView)view.findViewById(R.id.btn_delete);
			viewHolder.nameView = (TextView)view.findViewById(R.id.meeting_name);
			
			view.setTag(viewHolder);
		} else
			viewHolder = (MemberViewHolder)view.getTag();
		
		if (member != null)
			viewHolder.nameView.setText(member.getName());
		
		// The old listener is cleared before setChecked; otherwise restoring state on a recycled
		// row would fire the listener of the member it showed before and change that member's
		// entry.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		final boolean checked = checkedMembers.contains(member);
		viewHolder.checkBox.setChecked(checked);
		viewHolder.deleteButton.setVisibility(checked ? View.VISIBLE : View.GONE);
		
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					checkedMembers.add(member);
				else
					checkedMembers.remove(member);
				viewHolder.deleteButton.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				notifyDataSetChanged();
			}
		});
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Group.findGroupById(String.valueOf(member.getLabel()));
				Group.removePoll(member);
				
				items.remove(member);
				checkedMembers.remove(member);
				
				// Unchecking fires the listener set above, which removes the member again with no
				// effect and refreshes once more.
				viewHolder.checkBox.setChecked(false);
				viewHolder.deleteButton.setVisibility(View.GONE);
				
				notifyDataSetChanged();
			}
		});
		
		return view;
	}
	
	public final void setItems(List<CallDetail> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
