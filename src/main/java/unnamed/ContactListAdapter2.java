/*
 * Binds sectioned contact rows for inviting people to a meeting, each showing avatar, name and
 * either a status label or an invite button. A contact who is already a member gets the joined
 * label. A pending member, or one matched by an active session in the meeting's call schedules,
 * gets the approved label. Anyone else gets the button, which hands the contact to the
 * OnInviteListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.ArrayList;

public class ContactListAdapter2 extends SectionedAdapter<Contact> {
	Group meeting = null;
	/**
	 * Schedules checked for accepted invites; while this is empty it is queried again on each
	 * bind, and a non-empty list set by a subclass is used as is.
	 */
	protected ArrayList<CallSchedule> invites = new ArrayList<>();
	
	public interface OnInviteListener {
		void onInvite(Contact item);
	}
	
	OnInviteListener listener;
	
	public ContactListAdapter2(Group meeting, OnInviteListener listener) {
		this.meeting = meeting;
		this.listener = listener;
	}
	
	public final class ContactViewHolder {
		public TextView nameView;
		public RoundImageView avatar;
		public TextView statusView;
		public Button inviteButton;
	}
	
	@Override
	public View getItemView(int position, View itemView, ViewGroup parent) {
		ContactViewHolder holder;
		
		if (itemView == null) {
			holder = new ContactViewHolder();
			
			itemView = LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(R.layout.conference_invite_item, parent, false);
			itemView.setTag(holder);
			
			holder.nameView = (TextView)itemView.findViewById(R.id.contact_name);
			holder.avatar = (RoundImageView)itemView.findViewById(R.id.avatar);
			holder.statusView = (TextView)itemView.findViewById(R.id.contact_status);
			holder.inviteButton = (Button)itemView.findViewById(R.id.contact_invite);
		}
		else
			holder = (ContactViewHolder)itemView.getTag();
		
		// Translates the flat list position into a section index and a child index within that
		// section.
		Position<Contact> p = getPosition(position);
		final Contact contact = getChild(p.groupIndex, p.childIndex);
		
		// display contact
		contact.showAvatar(false, holder.avatar);
		holder.nameView.setText(contact.getDisplayName());
		
		// 显示已加入、已批准、邀请按钮
		if (meeting.containsMember(contact)) {
			holder.statusView.setText("已加入");
			holder.statusView.setVisibility(View.VISIBLE);
			holder.inviteButton.setVisibility(View.GONE);
		} else if (meeting.isPendingMember(contact)) {
			holder.statusView.setText("已批准");
			holder.statusView.setVisibility(View.VISIBLE);
			holder.inviteButton.setVisibility(View.GONE);
		} else {
			holder.statusView.setVisibility(View.GONE);
			holder.inviteButton.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind, because a recycled row would otherwise
			// invite the contact it showed earlier.
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null)
						listener.onInvite(contact);
				}
			});
			
			/* 如果发送的邀请也被接受了 */
			if (invites == null || invites.size() == 0)
				invites = CallSchedule.queryByAccount(meeting, true);
			for (CallSchedule item : invites) {
				ArrayList<CallSessionHolder> items = item.getItems();
				for (CallSessionHolder item2 : items) {
					// Only active sessions count; a match by contact id swaps the button for the
					// approved label.
					if (!item2.isActive())
						continue;
					
					if (item2.getCallSession().getContactId() == contact.getContactId()) {
						/* 邀请已批准 */
						holder.statusView.setText("已批准");
						holder.statusView.setVisibility(View.VISIBLE);
						holder.inviteButton.setVisibility(View.GONE);
					}
				}
			}
		}
		
		return itemView;
	}
}
