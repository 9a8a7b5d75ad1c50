/*
 * Shows one list that mixes several kinds of record, each drawn with its own layout and holder
 * class according to the entry's type code, 0 to 5. setItems sorts entries newest first by their
 * numeric time strings and refreshes. getView casts each entry to the class its type stands for
 * and binds remark, time, names, phone and position. Where a row has an avatar, the person is
 * resolved to a Contact from an id string. The holder remembers that contact, so the image is
 * reloaded only when a recycled row switches person. Types 0 and 5 share a layout and holder.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MixedListAdapter extends IndexedAdapter {
	/**
	 * Fields shared by all row holders; conference remembers the contact whose avatar the row last
	 * loaded.
	 */
	class BaseHolder {
		RoundImageView avatar;
		
		Contact conference;
		
		TextView nameView;
		TextView timeView;
	}
	
	/**
	 * Holder for type 0 and type 5 rows, both inflated from mediation_infolist_item.
	 */
	final class CallRecordHolder extends BaseHolder {
		TextView durationView;
		TextView titleView;
		TextView subtitleView;
	}
	
	/**
	 * Holder for type 3 rows.
	 */
	final class ContactHolder extends BaseHolder {
		TextView detailView;
		TextView infoView;
	}
	
	/**
	 * Holder for type 1 rows, using the file layout.
	 */
	final class FileHolder extends BaseHolder {
		TextView descriptionView;
		ImageView iconView;
	}
	
	/**
	 * Holder for type 2 rows, using the message layout.
	 */
	final class MessageHolder extends BaseHolder {
		TextView detailView;
		TextView infoView;
	}
	
	/**
	 * Holder for type 4 rows, using the history layout.
	 */
	final class RecordHolder extends BaseHolder {
		TextView durationView;
		TextView subtitleView;
		TextView titleView;
	}
	
	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}
	
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * May be null after setItems(null); getCount then reports no rows.
	 */
	private List<ListEntry> items;
	
	public MixedListAdapter(Context context, List<ListEntry> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	/**
	 * Sorts the given list in place, newest first, so the caller's list is reordered too; a null
	 * list skips the sort and shows nothing.
	 */
	public final void setItems(List<ListEntry> items) {
		this.items = items;
		if (items != null)
			Collections.sort(this.items, new Comparator<ListEntry>() {
				@Override
				public final int compare(ListEntry item1, ListEntry item2) {
					// Times are numeric strings. Empty ones count as 0 and so sort last, and
					// non-numeric text makes Long.valueOf throw NumberFormatException. Example:
					// times 1500, empty and 1700 sort as 1700, 1500, empty.
					long times1 = TextUtils.isEmpty(item1.getTime()) ? 0 : Long.valueOf(item1.getTime()), times2 = TextUtils.isEmpty(
							item2.getTime()) ? 0 : Long.valueOf(item2.getTime());
					// Explicit comparisons instead of subtracting the values cannot overflow and
					// keep the result to -1, 0 or 1.
					if (times1 > times2) return -1; else
						if (times1 < times2) return 1;
					return 0;
				}
			});
		notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}
	
	private ListEntry getItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final int getItemViewType(int position) {
		// Types 0 to 4 map to themselves and anything else maps to 5, so the value stays below
		// getViewTypeCount; type 7, for example, becomes 5.
		return items.get(position).getType() == 0 ? 0 : items.get(position).getType() == 1 ? 1 : items.get(position).getType() == 2 ? 2 : items.get(
				position).getType() == 3 ? 3 : items.get(position).getType() == 4 ? 4 : 5;
	}
	
	@Override
	public final int getViewTypeCount() {
		// view types 0 to 5
		return 6;
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ListEntry order;
		
		order = getItemAt(position);
		// getItemViewType keys recycling on the same type codes, so a non-null view here was built
		// by the same case and its tag holds the matching holder class.
		switch (order.getType()) {
		default : break;
		/* 调解记录 */case 0:
			// Each case casts the entry to the concrete class its type code stands for; a
			// mismatched entry throws ClassCastException.
			MediationInfos.MediationRecord record = (MediationInfos.MediationRecord)order;
			CallRecordHolder holder = null;
			
			if (view == null) {
				holder = new CallRecordHolder();
				view = inflater.inflate(R.layout.mediation_infolist_item, parent, false);
				holder.timeView = (TextView)view.findViewById(R.id.tv_time);
				holder.nameView = (TextView)view.findViewById(R.id.voice_name);
				holder.titleView = (TextView)view.findViewById(R.id.voice_title);
				holder.durationView = (TextView)view.findViewById(R.id.voice_duration);
				holder.subtitleView = (TextView)view.findViewById(R.id.voice_subtitle);
				
				view.setTag(holder);
			} else
				holder = (CallRecordHolder)view.getTag();
			
			holder.titleView.setText(record.getRemark());
			// An empty time clears the field, so a recycled row does not keep the previous entry's
			// time.
			if (!TextUtils.isEmpty(record.getTime()))
				holder.timeView.setText(RecordUtils.formatTimestamp(record.getTime())); else
				holder.timeView.setText("");
			
			if (record != null && record.getPersonId() != null) {
				// Resolves the person from the id text, falling back to findOrCreate with the id
				// parsed as a long, so the id must be numeric.
				Contact call = Contact.findByIdText(record.getPersonId());
				if (call == null)
					call = Contact.findOrCreate(Long.valueOf(record.getPersonId()), Contact.TYPE_PERSON, false);
				// The avatar is loaded only when this row shows a different contact from last
				// time, so scrolling does not reload it on every bind.
				if (call != holder.conference) {
					holder.conference = call;
					call.showAvatar(false, holder.avatar);
				}
				if (record.getLawInfo() != null) {
					holder.nameView.setText(record.getLawInfo().getName());
					holder.durationView.setText(RecordUtils.stripCountryCode(record.getLawInfo().getPhone()));
					holder.subtitleView.setText(record.getLawInfo().getPosition());
				}
			}
			break;
		/* 调解文件 */case 1:
			CounselingInfos.CounselingInfo order0 = (CounselingInfos.CounselingInfo)order;
			FileHolder fileItem = null;
			
			if (view == null) {
				fileItem = new FileHolder();
				view = inflater.inflate(R.layout.mediation_file_item, parent, false);
				fileItem.nameView = (TextView)view.findViewById(R.id.voice_name);
				fileItem.timeView = (TextView)view.findViewById(R.id.tv_time);
				fileItem.iconView = (ImageView)view.findViewById(R.id.ivIcon);
				fileItem.descriptionView = (TextView)view.findViewById(R.id.tv_summary);
				
				view.setTag(fileItem);
			} else
				fileItem = (FileHolder)view.getTag();
			
			if (!TextUtils.isEmpty(order0.getTime())) fileItem.timeView.setText(RecordUtils.formatTimestamp(order0.getTime())); else
				fileItem.timeView.setText("");
			// The viewers text fills the name field, and the title fills the description field.
			fileItem.nameView.setText(order0.getViewers());
			fileItem.descriptionView.setText(order0.getTitle());
			break;
		/* 调解短信 */
		case 2:
			CounselingRecords.CounselingRecord rec1 = (CounselingRecords.CounselingRecord)order;
			MessageHolder recHolder0 = null;
			
			if (view == null) {
				recHolder0 = new MessageHolder();
				view = inflater.inflate(R.layout.mediation_message_item, parent, false);
				recHolder0.nameView = (TextView)view.findViewById(R.id.voice_name);
				recHolder0.timeView = (TextView)view.findViewById(R.id.tv_time);
				recHolder0.infoView = (TextView)view.findViewById(2131558535);
				recHolder0.detailView = (TextView)view.findViewById(R.id.voice_duration);
				recHolder0.avatar = (RoundImageView)view.findViewById(R.id.ivIcon);
				view.setTag(recHolder0);
			} else
				recHolder0 = (MessageHolder)view.getTag();
			
			// The phone is shown only when non-empty, with the country code stripped; the contact
			// is resolved from the law info id in the same way as in type 0.
			if (rec1 != null && rec1.getLawInfo() != null) {
				if (!TextUtils.isEmpty(rec1.getLawInfo().getPhone()))
					recHolder0.detailView.setText(RecordUtils.stripCountryCode(rec1.getLawInfo().getPhone()));
				Contact call = Contact.findByIdText(rec1.getLawInfo().getId());
				if (call == null)
					call = Contact.findOrCreate(Long.valueOf(rec1.getLawInfo().getId()), Contact.TYPE_PERSON, false);
				if (call != recHolder0.conference) {
					recHolder0.conference = call;
					call.showAvatar(false, recHolder0.avatar);
				}
				recHolder0.nameView.setText(rec1.getLawInfo().getName());
				recHolder0.infoView.setText(rec1.getLawInfo().getPosition());
			}
			if (!TextUtils.isEmpty(rec1.getTime())) recHolder0.timeView.setText(RecordUtils.formatTimestamp(rec1.getTime())); else
				recHolder0.timeView.setText("");
			break;
		/* 法援审核 */case 3:
			LawaidList.LawaidInfo rec = (LawaidList.LawaidInfo)order;
			ContactHolder recHolder = null;
			if (view == null) {
				recHolder = new ContactHolder();
				view = inflater.inflate(R.layout.mediation_mavlink_item, parent, false);
				recHolder.nameView = (TextView)view.findViewById(R.id.voice_name);
				recHolder.timeView = (TextView)view.findViewById(R.id.tv_time);
				recHolder.infoView = (TextView)view.findViewById(2131558535);
				recHolder.detailView = (TextView)view.findViewById(R.id.voice_duration);
				recHolder.avatar = (RoundImageView)view.findViewById(R.id.ivIcon);
				view.setTag(recHolder);
			} else
				recHolder = (ContactHolder)view.getTag();
			
			// Type 3 draws its person from the approval info: user id for the avatar, plus person
			// name, address and phone.
			if (rec != null && rec.getApprovalInfo() != null) {
				if (!TextUtils.isEmpty(rec.getApprovalInfo().getPhoneNumber()))
					recHolder.detailView.setText(RecordUtils.stripCountryCode(rec.getApprovalInfo().getPhoneNumber()));
				Contact call = Contact.findByIdText(rec.getApprovalInfo().getUserId());
				if (call == null)
					call = Contact.findOrCreate(Long.valueOf(rec.getApprovalInfo().getUserId()), Contact.TYPE_PERSON, false);
				if (call != recHolder.conference) {
					recHolder.conference = call;
					call.showAvatar(false, recHolder.avatar);
				}
				recHolder.nameView.setText(rec.getApprovalInfo().getPersonName());
				recHolder.infoView.setText(rec.getApprovalInfo().getAddress());
			}
			if (!TextUtils.isEmpty(rec.getTime()))
				recHolder.timeView.setText(RecordUtils.formatTimestamp(rec.getTime())); else
				recHolder.timeView.setText("");
			break;
		/* 调解历史调解 */case 4:
			// Type 4 uses the history layout and, like type 0, binds remark, time and law info,
			// but resolves the avatar from the law info id rather than a person id.
			CounselingHistory.CounselingRecordEntry rec2 = (CounselingHistory.CounselingRecordEntry)order;
			RecordHolder recHolder1 = null;
			
			if (view == null) {
				recHolder1 = new RecordHolder();
				view = inflater.inflate(R.layout.mediation_info_history_item, parent, false);
				recHolder1.timeView = (TextView)view.findViewById(R.id.tv_time);
				recHolder1.nameView = (TextView)view.findViewById(R.id.voice_name);
				recHolder1.titleView = (TextView)view.findViewById(R.id.voice_title);
				recHolder1.durationView = (TextView)view.findViewById(R.id.voice_duration);
				recHolder1.subtitleView = (TextView)view.findViewById(R.id.voice_subtitle);
				
				view.setTag(recHolder1);
			} else
				recHolder1 = (RecordHolder)view.getTag();
			
			recHolder1.titleView.setText(rec2.getRemark());
			if (!TextUtils.isEmpty(rec2.getTime()))
				recHolder1.timeView.setText(RecordUtils.formatTimestamp(rec2.getTime())); else
				recHolder1.timeView.setText("");
			
			if (rec2 != null && rec2.getLawInfo() != null) {
				Contact call = Contact.findByIdText(rec2.getLawInfo().getId());
				if (call == null)
					call = Contact.findOrCreate(Long.valueOf(rec2.getLawInfo().getId()), Contact.TYPE_PERSON, false);
				if (call != recHolder1.conference) {
					recHolder1.conference = call;
					call.showAvatar(false, recHolder1.avatar);
				}
				recHolder1.nameView.setText(rec2.getLawInfo().getName());
				recHolder1.durationView.setText(RecordUtils.stripCountryCode(rec2.getLawInfo().getPhone()));
				recHolder1.subtitleView.setText(rec2.getLawInfo().getPosition());
			}
			
			break;
		case 5:
			// Type 5 uses the same layout, holder and fields as type 0, and also looks up the
			// avatar view from ivIcon.
			MediationInfos.MediationRecord record0 = (MediationInfos.MediationRecord)order;
			CallRecordHolder holder0 = null;
			
			if (view == null) {
				holder0 = new CallRecordHolder();
				view = inflater.inflate(R.layout.mediation_infolist_item, parent, false);
				holder0.timeView = (TextView)view.findViewById(R.id.tv_time);
				holder0.nameView = (TextView)view.findViewById(R.id.voice_name);
				holder0.titleView = (TextView)view.findViewById(R.id.voice_title);
				holder0.durationView = (TextView)view.findViewById(R.id.voice_duration);
				holder0.subtitleView = (TextView)view.findViewById(R.id.voice_subtitle);
				holder0.avatar = (RoundImageView)view.findViewById(R.id.ivIcon);
				
				view.setTag(holder0);
			} else
				holder0 = (CallRecordHolder)view.getTag();
			
			holder0.titleView.setText(record0.getRemark());
			if (!TextUtils.isEmpty(record0.getTime()))
				holder0.timeView.setText(RecordUtils.formatTimestamp(record0.getTime())); else
				holder0.timeView.setText("");
			
			if (record0 != null && record0.getPersonId() != null) {
				Contact call = Contact.findByIdText(record0.getPersonId());
				if (call == null)
					call = Contact.findOrCreate(Long.valueOf(record0.getPersonId()), Contact.TYPE_PERSON, false);
				if (call != holder0.conference) {
					holder0.conference = call;
					call.showAvatar(false, holder0.avatar);
				}
				if (record0.getLawInfo() != null) {
					holder0.nameView.setText(record0.getLawInfo().getName());
					holder0.durationView.setText(RecordUtils.stripCountryCode(record0.getLawInfo().getPhone()));
					holder0.subtitleView.setText(record0.getLawInfo().getPosition());
				}
			}
			break;
		}
		// Returns the recycled or newly inflated row; an entry whose type has no case gets back
		// the view passed in.
		return view;
	}
}
