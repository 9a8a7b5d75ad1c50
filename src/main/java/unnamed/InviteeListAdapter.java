/*
 * Builds the invite list from call schedules. Each schedule gets a header titled with the
 * inviter's display name and formatted time, followed by its call sessions. The list must be
 * non-empty, and every schedule must belong to the first one's meeting, which the constructor
 * asserts. The schedules also become invites, so the parent checks them instead of querying.
 */
package unnamed;

import cn.com.dormetra.phonecall.CallSchedule;

import junit.framework.Assert;

import java.util.ArrayList;
import java.util.Locale;

public class InviteeListAdapter extends ContactListAdapter2 {
	ArrayList<CallSchedule> invitees;
	
	public InviteeListAdapter(ArrayList<CallSchedule> items, ContactListAdapter2.OnInviteListener listener) {
		super(items.get(0).getAccount(), listener);
		
		invitees = items;
		this.invites = invitees;
		this.listener = listener;
		
		for(CallSchedule item : invitees) {
			Assert.assertTrue(meeting == item.getAccount());
			
			String name = meeting.getMemberDisplayName(item.getType());
			String time = DateFormatter.format2(item.getDateTime().getTimeInMillis());
			String title = String.format(Locale.getDefault(), "邀请人：%s  %s", name, time);
			
			int position = addHeader(title);
			ArrayList<CallSessionHolder> items2 = item.getItems();
			for (CallSessionHolder item2 : items2)    addItem(position, item2.getCallSession());
		}
	}
	
}
