/*
 * Builds a sectioned list of conference terminals that narrows as a search key changes.
 * refreshList empties the inherited sections, then adds recently used terminals, but only when the
 * key is empty. It then adds cached sessions and the contacts in DeviceInfo.usedDevices, each set
 * filtered by the key, and skips any section left empty. Every row is a CachedSession, so
 * getItemView draws all sections the same way and takes the title from the matching Contact.
 * search reruns refreshList and notifies the list.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ConferenceSearchAdapter extends SectionedAdapter<CachedSession>
{
	Activity activity;
	public ConferenceSearchAdapter(Activity ctx, String filter)
	{
		this.activity = ctx;
		headerVisible = true;
		refreshList(filter);
	}
	
	boolean dirty = false;
	
	private void refreshList(String key)
	{
		// Clearing first keeps repeated searches from stacking sections; each clear and add below
		// notifies the list on its own.
		clearAll();
		
		//查询所有的名称
		if (TextUtils.isEmpty(key))
		{
			DeviceLastTimeStore.getInstance();
			List<CachedSession> items = DeviceLastTimeStore.loadLastTimes();
			if (items != null && items.size() > 0)
			{
				// addHeader returns the new group's index, and every addItem for this section must
				// use it.
				int group = addHeader("最近使用的会议终端");
				for (CachedSession item : items)
				{
					addItem(group, item);
				}
			}
		}
		SessionCache.getInstance();
		List<CachedSession> contacts = SessionCache.loadSessions();
		contacts = filterRecents(contacts, key);
		if (contacts != null && contacts.size() > 0)
		{
			int group = addHeader("可临时遥控的会议终端" + "       24小时");
			for (CachedSession item : contacts)
			{
				addItem(group, item);
			}
		}
		
		List<Contact> devices = new ArrayList<Contact>();
		
		if (DeviceInfo.usedDevices.size() > 0)
		{
			DeviceInfo.usedDevices.keySet();
			for (Contact contact : DeviceInfo.usedDevices.keySet())
			{
				devices.add(contact);
			}
			devices = filterContacts(devices, key);
			
			if (devices != null && devices.size() > 0)
			{
				int group = addHeader("我是固定使用人的会议终端");
				for (Contact contact : devices)
				{
					// Devices are wrapped as CachedSession with id and name so they fit the
					// adapter's single row type, and the stored name can serve as the title
					// fallback.
					CachedSession session = new CachedSession();
					session.setId(contact.getContactIdString());
					session.setName(contact.getDisplayName());
					addItem(group, session);
				}
			}
		}
	}
	
	/**
	 * Keeps a contact if its display name contains the upper-cased key, its pinyin initials start
	 * with it, or its full pinyin contains it. continue stops after the first hit, so each contact
	 * appears at most once and input order is kept. An empty key returns the given list itself.
	 * For key "zs" the tests use "ZS".
	 */
	private static List<Contact> filterContacts(List<Contact> contacts, String key)
	{
		if (!TextUtils.isEmpty(key))
		{
			List<Contact> found = new ArrayList<Contact>();
			String upKey = key.toUpperCase(Locale.getDefault());
			
			for (Contact c : contacts)
			{
				String name = c.getDisplayName();
				if (name.indexOf(upKey) != -1)
				{
					found.add(c);
					continue;
				}
				if (Pinyin.toPinyinInitials(name).startsWith(upKey))
				{
					found.add(c);
					continue;
				}

				if (Pinyin.toPinyin(name).contains(upKey))
				{
					found.add(c);
					continue;
				}
			}
			contacts = found;
		}
		return contacts;
	}
	
	/**
	 * Uses the same three tests as filterContacts, but the name comes from the Contact looked up
	 * by each session's id, not from the session itself.
	 */
	private static List<CachedSession> filterRecents(List<CachedSession> contacts, String key)
	{
		if (!TextUtils.isEmpty(key))
		{
			List<CachedSession> found = new ArrayList<CachedSession>();
			String upKey = key.toUpperCase(Locale.getDefault());

			for (CachedSession c : contacts)
			{
				Contact contact = Contact.findByIdText(c.getId());
				String name = contact.getDisplayName();
				if (name.indexOf(upKey) != -1)
				{
					found.add(c);
					continue;
				}
				if (Pinyin.toPinyinInitials(name).startsWith(upKey))
				{
					found.add(c);
					continue;
				}

				if (Pinyin.toPinyin(name).contains(upKey))
				{
					found.add(c);
					continue;
				}
			}
			contacts = found;
		}
		return contacts;
	}
	
	@Override
	public View getItemView(int index, View convertView, ViewGroup parent)
	{
		CachedSession item = (CachedSession) getItem(index);
		RowHolder holder;
		if (convertView == null)
		{
			holder = new RowHolder();

			convertView = LayoutInflater.from(this.activity).inflate(R.layout.contacts_modal_item, parent, false);

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.m_cb);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.summary);
			holder.statusView = (TextView) convertView.findViewById(R.id.show_group_size);
			holder.avatarView = (RoundImageView) convertView.findViewById(R.id.avatar);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		}
		else
		{
			holder = (RowHolder) convertView.getTag();
		}
		
		// Resolves the row's Contact from the session id with Contact.TYPE_GROUP; its display name
		// takes priority over the stored session name.
		Contact c = Contact.getOrCreateByIdText(item.getId(), Contact.TYPE_GROUP);
		
		// The hidden parts are reset on every bind because convertView may be reused from another
		// row.
		holder.iconView.setVisibility(View.GONE);
		holder.avatarView.setBadgeRadius(0.0F);
		holder.iconView.setVisibility(View.GONE);
		holder.checkBox.setVisibility(View.GONE);

		String text = c.getDisplayName();
		// A null or empty display name falls back to the session's stored name.
		if (text == null || text.length() == 0)
		{
			text = item.getName();
		}

		holder.titleView.setText(text);
		holder.statusView.setText("");
		holder.avatarView.setImageResource(R.drawable.img_meeting_avatar);
		return convertView;
	}
	
	public static final class RowHolder
	{
		public TextView titleView;
		public TextView subtitleView;
		public ImageView iconView;
		public RoundImageView avatarView;
		public CheckBox checkBox;
		public TextView statusView;
	}

	public void search(String key)
	{
		refreshList(key);
		notifyDataSetChanged();
	}
}
