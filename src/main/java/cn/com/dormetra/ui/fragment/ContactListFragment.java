/*
 * Shows a searchable contact list with fixed header rows (group list, enterprise, new contacts, an
 * optional address book and optional real-name team groups) above a sectioned adapter of accepted
 * contacts, with a side alphabet bar that jumps to sections. loadContacts adds the headers only
 * while the search box is empty, then filterContacts fills filteredContacts and allContacts, which
 * the adapter and the alphabet bar both read. refreshList removes every tracked header and
 * detaches the adapter before calling loadContacts again, so headers are not duplicated. Contact,
 * group and call-schedule listeners registered in bindListeners either redraw single team rows in
 * place or ask scheduleRefresh for a throttled full rebuild, and onDestroy unregisters them and
 * drops any pending rebuild.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.CallRecord;
import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.AdviceAddressActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.EnterpriseAddressActivity;
import cn.com.dormetra.ui.activity.GroupListActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.NewContactRequestActivity;
import cn.com.dormetra.ui.activity.RealnameGroupContactsActivity;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.AppSettings;
import unnamed.BaseContactAdapter;
import unnamed.BaseContactAdapter.ContactViewHolder;
import unnamed.ContactSectionAdapter;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.Pinyin;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class ContactListFragment extends BaseFragment
{
	
	/**
	 * Builds the team rows from real-name groups: each row shows the group's display name and
	 * makes the badge visible when the group has active polls.
	 */
	static final class GroupContactAdapter extends BaseContactAdapter<Group> {
		public GroupContactAdapter(Context context) {
			super(context, false);

		}

		@Override
		public final void loadData() {
			// Replaces the items with a fresh list copied from the real-name group collection.
			this.items = new ArrayList<Group>(Group.getRealNameGroups(true));
		}
		@Override
		public final View getItemView(int position, View convertView, ViewGroup parent) {
			View view = super.getItemView(position, convertView, parent);
			@SuppressWarnings("unchecked")
			ContactViewHolder<Group> holder = (ContactViewHolder<Group>) view.getTag();
			holder.nameView.setText(holder.item.getDisplayName());
			if (holder.item.hasActivePolls(true)) {
				holder.badgeView.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

	/**
	 * Called after a registered contact row has opened its detail screen.
	 */
	public interface ContactSelectListener
	{
		void onContactSelected();
	}

	/**
	 * 搜索框
	 */
	ClearEditText searchEditText;
	/**
	 * 联系人列表框
	 */
	ListView contactListView;

	/**
	 * Rebuilt on every loadContacts from filteredContacts and allContacts; its getHeaderPosition
	 * drives the alphabet-bar jumps.
	 */
	ContactSectionAdapter contactAdapter;
	/**
	 * 侧边字母表
	 */
	QuickAlphabeticBar alphabetBar;

	TextView letterHintView;
	/**
	 * 新的联系人条
	 */
	View newContactItem;
	RelativeLayout groupListItem;
	RelativeLayout addressBookItem;
	RelativeLayout enterpriseItem;

	/**
	 * When true, the bar is hidden in initViews and loadContacts skips rebuilding its letters.
	 */
	public boolean hideAlphabetBar;
	boolean showRealNameGroups;
	boolean showDevicesItem;
	private boolean showAddressHeader = true;/// 显示通讯录

	View groupListHeaderView;/// 群列表条目
	View newContactHeaderView;/// 新的联系人条目
	View enterpriseHeaderView;/// 企业资源条目
	View addressBookHeaderView;

	/// 团队列表分隔条目
	private View teamHeaderView;
	/**
	 * Created on each loadContacts while showRealNameGroups is set; its rows are added as list
	 * headers rather than set as the list adapter, and their holders are kept in
	 * teamContactHolders for in-place redraws and later removal.
	 */
	private GroupContactAdapter teamAdapter;
	/// 团队列表显示items
	private ArrayList<ContactViewHolder<Group>> teamContactHolders = new ArrayList<ContactViewHolder<Group>>();// 团队联系人项

	ContactListFragment.ContactSelectListener contactSelectListener;

	/**
	 * Accepted contacts that match the query, or all of them when the query is empty.
	 */
	List<Contact> filteredContacts;
	/**
	 * Despite the name, holds the starred contacts while the query is empty and null while
	 * searching.
	 */
	List<Contact> allContacts;

	/**
	 * Handed to MainActivity in onAttach; message 1 hides the letter hint, and if the arguments
	 * carry contactChanged=true it rebuilds the list and then resets the flag so the next message
	 * does not rebuild again.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (alphabetBar != null && letterHintView != null) {
					if (letterHintView.getVisibility() != View.GONE) {
						letterHintView.setVisibility(View.GONE);
						alphabetBar.setTextView(letterHintView);
						alphabetBar.setDefaultChoose();
					}
				}
				Bundle b = getArguments();
				if (b != null) {
					// 插入了新联系人
					boolean newContact = b.getBoolean("contactChanged");
					if (newContact) {
						refreshList(); // 添加头部到List
						contactAdapter.notifyDataSetChanged();
						// 更改为没有变化，下次进来再刷新
						b.putBoolean("contactChanged", false);
					}
				}
				break;
			}
		}
	};;

	public ContactListFragment()
	{

	}

	/**
	 * Only showRealNameGroups is set here; the other flags take the defaults in initViews (devices
	 * item and address header both true).
	 */
	public static ContactListFragment newInstance()
	{
		ContactListFragment fragment = new ContactListFragment();

		Bundle b = new Bundle();
		b.putBoolean("showRealNameGroups", true);
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		if (activity instanceof MainActivity)
		{
			MainActivity mainActivity = (MainActivity) activity;
			mainActivity.setHandler(messageHandler);
		}
	}

	@Override
	public final int getLayoutId()
	{
		return R.layout.layout_contactlist;
	}

	@Override
	public void initViews(View view)
	{
		// Without arguments, the fields keep their initial values: showRealNameGroups and
		// showDevicesItem false, showAddressHeader true.
		Bundle args = this.getArguments();
		if (args != null)
		{
			showRealNameGroups = args.getBoolean("showRealNameGroups", false);
			showDevicesItem = args.getBoolean("showDevicesItem", true);
			showAddressHeader = args.getBoolean("showAddressHeader", true);
		}

		alphabetBar = (QuickAlphabeticBar) view.findViewById(R.id.fastscroller);
		letterHintView = (TextView) view.findViewById(R.id.fastscroller_section_text);
		contactListView = (ListView) view.findViewById(R.id.contactlist);
		searchEditText = (ClearEditText) view.findViewById(R.id.searchEditText);

		alphabetBar.setTextView(letterHintView);
		if (hideAlphabetBar)
		{
			alphabetBar.setVisibility(View.GONE);
		}

		loadContacts();
	}

	/**
	 * Expects the list to have no headers and no adapter, as on first use or after refreshList;
	 * the headers are added before setAdapter, which older ListView versions require.
	 */
	private void loadContacts()
	{
		// A search box that is not bound yet counts as an empty query, so the headers are shown.
		String q = (searchEditText == null) ? "" : searchEditText.getText().toString();
		if (TextUtils.isEmpty(q))
		{	// 非搜索状态，才会显示头部			
			// 显示群分组
			contactListView.addHeaderView(createGroupListHeader());
			// 显示企业资源
			contactListView.addHeaderView(createEnterpriseHeader());
			// 显示新的联系人
			contactListView.addHeaderView(createNewContactHeader());
			if (showAddressHeader) {
				addressBookHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_contactlist_addressbook,
						contactListView, false);
				
				addressBookItem = (RelativeLayout) addressBookHeaderView.findViewById(R.id.rel_addressbook);
				TextView addressbookText = (TextView) addressBookItem.findViewById(R.id.text_addressbook);
				addressbookText.setText("通讯录");
				// Header clicks are attached only when the contactListTap setting is enabled;
				// otherwise these rows ignore taps.
				if (AppSettings.getInstance().contactListTap.isEnabled()) {
					addressBookItem.setOnClickListener(new EnterpriseAddressClickListener(this));
				}
				contactListView.addHeaderView(addressBookHeaderView);
			}
			if (showRealNameGroups) {
				// 实名群组
				teamAdapter = new GroupContactAdapter(getActivity());
				// The "team contacts" title row is added only when there is at least one real-name
				// group.
				if (teamAdapter.getCount() > 0) {
					teamHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_contactlist_group_header, contactListView, false);
					TextView addressbookText = (TextView) teamHeaderView.findViewById(R.id.text_item);
					addressbookText.setText("团队联系人");
					contactListView.addHeaderView(teamHeaderView);
				}
				teamContactHolders.clear();
				// Each group that is not hidden becomes its own header view, built by teamAdapter
				// with no recycled view, and its holder is kept so that listeners can redraw it
				// and refreshList can remove it.
				for (int i = 0; i < teamAdapter.getCount(); ++i) {
					if (teamAdapter.isHidden(i)) {
						continue;
					}
					View contactView = teamAdapter.getView(i, null, contactListView);
					contactListView.addHeaderView(contactView);
					@SuppressWarnings("unchecked")
					ContactViewHolder<Group> holder = (ContactViewHolder<Group>) contactView.getTag();
					if (holder.item.hasActivePolls(true)) {
						holder.badgeView.setVisibility(View.VISIBLE);
					}
					teamContactHolders.add(holder);
					if (AppSettings.getInstance().contactListTap.isEnabled()) {
						contactView.setOnClickListener(new RealnameGroupClickListener(this, holder));
					}
				}
			}
		}
		// Must run before createContactAdapter, because the adapter is built from the lists filled
		// here.
		filterContacts(); // 得到全部数据
		contactAdapter = createContactAdapter();
		contactListView.setAdapter(contactAdapter);

		if (!hideAlphabetBar)
		{
			// The letters are "↑" first, then "☆" when starred contacts exist (never while
			// searching, since allContacts is null then), then each distinct initial in the order
			// of filteredContacts; for example, starred contacts plus contacts starting L, W, L
			// give ↑ ☆ L W.
			List<Contact> starredContacts = allContacts;
			alphabetBar.letters.clear();
			alphabetBar.letters.add("↑");
			if (starredContacts != null && starredContacts.size() > 0)
			{
				alphabetBar.letters.add("☆");	
			}
			for (Contact contact : filteredContacts)
			{
				String letter = contact.getInitialLetter().toString();
				if (!alphabetBar.letters.contains(letter))
				{
					alphabetBar.letters.add(letter);
				}
			}

			// Two or fewer entries means no real letter index (for example ↑ ☆ alone, or ↑ plus
			// one letter with nothing starred), so the bar is hidden.
			if (alphabetBar.letters.size() <= 2)
			{
				alphabetBar.setVisibility(View.GONE);
			}
			else
			{
				alphabetBar.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uses views found in initViews, so it relies on initViews having run first.
	 */
	@Override
	public final void bindListeners(Activity activity, View view)
	{

		// 列表默认的点击事件
		if (AppSettings.getInstance().contactListTap.isEnabled()) {
			contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id)
						{
							// 如果输入框里面内容为空则隐藏软键盘
							if (TextUtils.isEmpty(searchEditText.getText()))
							{
								ViewUtils.hideKeyboard(getActivity(), searchEditText);
								contactListView.requestFocus();
							}
              // List positions count the header rows first; those rows handle their own clicks,
              // and getItemAtPosition maps later positions into the adapter.
              int headerCount = contactListView.getHeaderViewsCount();
              if (position < headerCount) {
                return; //顶部非联系人列表的条目点击事件处理
              }
              Object o = contactListView.getItemAtPosition(position);
              if (!(o instanceof Contact)) {
                return;
              }
              Contact contact = (Contact) o;
              // A contact ID above zero is treated as a registered member; anything else only
              // shows the "not registered" toast.
              if (contact != null && contact.getContactId() > 0) {
                openContactDetail(view, contact);
                if (contactSelectListener != null) {
                  contactSelectListener.onContactSelected();
                }
              } else {
                ViewUtils.showToast("该成员未注册");
              }
						}
					});
		}

		alphabetBar.setOnTouchingLetterChangedListener(new QuickAlphabeticBar.LetterChangeListener() {
			@Override
			public void onLetterChanged(String s) {
				// "↑" scrolls to the very top, "☆" to the first row after the headers, and any
				// other letter to its section offset by the headers; for example, with 5 headers
				// and a section at adapter position 12, the selection becomes 17.
				int headerCount = contactListView.getHeaderViewsCount();
				if (TextUtils.isEmpty(searchEditText.getText())) {
					ViewUtils.hideKeyboard(getActivity(), searchEditText);
					contactListView.requestFocus();
				}
				if (s.equals("↑"))
					contactListView.setSelection(0);
				else if (s.equals("☆"))
					contactListView.setSelection(headerCount);
				else {
					// An empty letter maps to char 0; a lookup result of -1 means there is no such
					// section and the tap is ignored.
					char c = s.length() == 0 ? 0 : s.charAt(0);
					int pos = contactAdapter.getHeaderPosition(String.valueOf(c));
					if (pos != -1) {
						contactListView.setSelection(pos + headerCount);
					}
				}
			}
		});

		// Every keystroke rebuilds the whole list, so typing removes the headers and clearing the
		// box brings them back.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				s.toString();
				refreshList();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// 注册联系人变化广播消息
		Contact.addListener(contactChangeListener);
		Group.addChangedListener(groupChangeListener);
		CallSchedule.addListener(groupStatusListener);
	}

	/**
	 * Types 1, 2, 111 and 112 request a throttled rebuild; types 101–103 only update the
	 * new-contacts badge, giving radius 6 when there are unread call records and 0 otherwise.
	 */
	NotifyDispatcher.ChangeListener<Contact> contactChangeListener = new NotifyDispatcher.ChangeListener<Contact>() {
		@Override
		public void onChanged(Contact c, int type, Object... args) {

			switch (type) {
				case 1:
				case 2:
				case 111:
				case 112:
					scheduleRefresh();
					break;
				case 101:
				case 102:
				case 103:
					RoundImageView ri = (RoundImageView) newContactItem.findViewById(R.id.avatarImageView);
					ri.setBadgeRadius(CallRecord.hasUnread() ? 6.0F : 0.0F);
					break;
			}

		}
	};
	/**
	 * Reacts only to real-name groups, and only while team rows are shown; types 1, 2, 101 and 102
	 * rebuild the list, while 3, 103 and 121–123 redraw the matching row in place by reusing its
	 * own view, but only for groups with at most 4 members.
	 */
	NotifyDispatcher.ChangeListener<Group> groupChangeListener = new NotifyDispatcher.ChangeListener<Group>() {
		@Override
		public void onChanged(Group g, int type, Object... args) {
			if (showRealNameGroups && g.isRealName()) {
				switch (type) {
					case 1:
					case 2:
					case 101:
					case 102:
						scheduleRefresh();
						break;
					case 3:
					case 103:
					case 121:
					case 122:
					case 123: {
						for (ContactViewHolder<Group> holder : teamContactHolders) {
							// Groups are matched by object identity, not by ID.
							if (holder.item == g && g.getMemberCount() <= 4) {
								teamAdapter.getView(holder.position, holder.view, contactListView);
							}
						}
					}
					break;
				}
			}
		}
	};
	/**
	 * Redraws every team row whose group is the same object as the schedule's account; when team
	 * rows are off, the holder list is empty, so teamAdapter is never reached.
	 */
	NotifyDispatcher.ChangeListener<CallSchedule> groupStatusListener = new NotifyDispatcher.ChangeListener<CallSchedule>() {
		@Override
		public void onChanged(CallSchedule schedule, int type, Object... args) {
			for (ContactViewHolder<Group> holder : teamContactHolders) {
				if (holder.item == schedule.getAccount()) {
					teamAdapter.getView(holder.position, holder.view, contactListView);
				}
			}
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		if (!TextUtils.isEmpty(searchEditText.getText())) {
			searchEditText.setIsLeft(true);
		}
	}

	@Override
	public void onDestroy()
	{
		Contact.removeListener(contactChangeListener);
		Group.removeChangedListener(groupChangeListener);
		CallSchedule.removeListener(groupStatusListener);
		// Drops a pending rebuild so it does not run after the fragment is destroyed.
		refreshHandler.removeCallbacks(refreshRunnable);

		super.onDestroy();
	}

	ContactSectionAdapter createContactAdapter()
	{
		// The adapter receives the filtered contacts and the starred list, which is null while
		// searching.
		return new ContactSectionAdapter(getActivity(), filteredContacts, allContacts);
	}

	View createGroupListHeader() {
		groupListHeaderView = LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(R.layout.layout_contactlist_grouplist, contactListView, false);
		groupListItem = (RelativeLayout) groupListHeaderView.findViewById(R.id.rel_grouplist);
		if (AppSettings.getInstance().contactListTap.isEnabled()) {
			groupListItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onGroupListClicked();
				}
			});
		}
		return groupListHeaderView;
	}
  void onGroupListClicked() {}

	View createNewContactHeader()
	{
		newContactHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_contactlist_newcontact, contactListView, false);
		newContactItem = newContactHeaderView.findViewById(R.id.rel_newcontact);
		if (AppSettings.getInstance().contactListTap.isEnabled()) {
			newContactItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), NewContactRequestActivity.class);
					getActivity().startActivity(i);
				}
			});
		}

		// 头部圆点
		RoundImageView ri = (RoundImageView) newContactItem.findViewById(R.id.avatarImageView);
		ri.setBadgeRadius(CallRecord.hasUnread() ? 6.0F : 0.0F);

		if (AppSettings.getInstance().contactListTap.isEnabled()) {
			// The team-message area inside the same header opens the group list screen.
			newContactHeaderView.findViewById(R.id.layout_team_message).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openGroupList();
				}
			});
		}

		return newContactHeaderView;
	}

	void openGroupList() {
		Intent i = new Intent(getActivity(), GroupListActivity.class);
		getActivity().startActivity(i);
	}

	View createEnterpriseHeader() {
		enterpriseHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_contactlist_enterprise, contactListView, false);
		enterpriseItem = (RelativeLayout) enterpriseHeaderView.findViewById(R.id.rel_enterprise);

		// Unlike the other headers, this click is attached whatever the contactListTap setting
		// says.
		enterpriseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEnterpriseClicked();
			}
		});
		return enterpriseHeaderView;
	}
  void onEnterpriseClicked() {
    startActivity(new Intent(getActivity(), AdviceAddressActivity.class));
  }

  /**
   * Reached from the address-book header row through EnterpriseAddressClickListener.
   */
  void openEnterpriseAddress() {
    Intent i = new Intent(getActivity(), EnterpriseAddressActivity.class);
    getActivity().startActivity(i);
  }

  protected void openRealnameGroup(Group group) {
    Intent i = new Intent(getActivity(), RealnameGroupContactsActivity.class);
    i.putExtra("groupid", group.getId());
    getActivity().startActivity(i);
  }

	void openContactDetail(View view, Contact c)
	{
		Intent i = new Intent(getActivity(), ContactDetailActivity.class);
    i.putExtra("contact_id", c.getContactId());
		getActivity().startActivity(i);
	}

	/**
	 * The query is upper-cased with the default locale, and a contact is kept on the first of
	 * these to match: its display name contains the query, its pinyin initials start with it, its
	 * full pinyin contains it, or its display phone number contains it; for example, "138" keeps
	 * any contact whose shown number contains 138.
	 */
	void filterContacts()
	{
		String q = searchEditText.getText().toString();

		List<Contact> contacts = getAllContacts();
		if (!TextUtils.isEmpty(q))
		{
			List<Contact> newList = new ArrayList<Contact>();
			q = q.toUpperCase(Locale.getDefault());
			for (Contact contact : contacts)
			{
				String name = contact.getDisplayName();
				boolean ok = false;

				if (name.indexOf(q) != -1)
				{
					ok = true;
				}
				else
				{
					if (Pinyin.toPinyinInitials(name).startsWith(q))
					{
						ok = true;
					}
					else
					{
						if (Pinyin.toPinyin(name).contains(q))
						{
							ok = true;
						}
						else
						{
							// 搜索电话号码
							if (contact.getPhoneNumberForDisplay(true).contains(q))
							{
								ok = true;
							}
							else
							{
								Set<String> ext = new HashSet<String>();
								contact.isContactBookMember();
							}
						}
					}
				}

				if (ok)
				{
					newList.add(contact);
				}
			}
			contacts = newList;
		}


		filteredContacts = contacts;
		// Starred contacts are loaded only when there is no query; the null while searching also
		// removes "☆" from the alphabet bar.
		allContacts = TextUtils.isEmpty(q) ? new ArrayList<Contact>(Contact.getStarredSet()) : null;
	}

  /**
   * Copies the accepted set into a new list, so filtering never changes the set; the order follows
   * the set's iteration.
   */
  List<Contact> getAllContacts() {
    Set<Contact> set = Contact.getAcceptedSet();
    return new ArrayList<Contact>(set);
  }

	/**
	 * Posts the change to the main thread, so it can be called from any thread.
	 */
	public final void refreshContactAdapter()
	{
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public final void run()
			{
				contactAdapter.notifyDataSetChanged();
			}
		});
	}

	public final void setContactSelectListener(ContactSelectListener contactSelectListener)
	{
		this.contactSelectListener = contactSelectListener;
	}

	/**
	 * Back while the search box has focus clears the query, which through the text watcher
	 * rebuilds the list with its headers, moves focus to the list and consumes the key; any other
	 * key returns false.
	 */
	@Override
	public final boolean handleKey(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK &&
                   this.searchEditText != null &&
                   this.searchEditText.hasFocus())
		{
			System.out.println("不居中");
			// 退出搜索
			this.searchEditText.setText("");
			this.contactListView.requestFocus();
			handled = true;
		}
		return handled;
	}

	/**
	 * Each header field is nulled after removal so repeated calls skip it, the team rows are
	 * removed through their saved holders, and the adapter is detached so loadContacts can add
	 * headers before setting a new one.
	 */
	public final void refreshList()
	{
		Logger.info();
		if (newContactHeaderView != null) {
			contactListView.removeHeaderView(newContactHeaderView);
			newContactHeaderView = null;
		}
		if (groupListHeaderView != null) {
			contactListView.removeHeaderView(groupListHeaderView);
			groupListHeaderView = null;
		}
		if (enterpriseHeaderView != null) {
			contactListView.removeHeaderView(enterpriseHeaderView);
			enterpriseHeaderView = null;
		}
		if (addressBookHeaderView != null) {
			contactListView.removeHeaderView(addressBookHeaderView); 
			addressBookHeaderView = null;
		}
		if (teamHeaderView != null) {
			contactListView.removeHeaderView(teamHeaderView);
			teamHeaderView = null;
		}
		for (ContactViewHolder<Group> holder : teamContactHolders) {
			contactListView.removeHeaderView(holder.view);
		}
		teamContactHolders.clear();
		contactListView.setAdapter(null);
		loadContacts();
	}

	/**
	 * Elapsed-realtime stamp of the last rebuild run by refreshRunnable; 0 until the first one, so
	 * the first scheduleRefresh runs at once.
	 */
	private long lastRefreshTime = 0;
	/**
	 * Bound to the main looper, so the rebuild runs on the UI thread whatever thread a listener
	 * fires on.
	 */
	Handler refreshHandler = new Handler(Looper.getMainLooper());
	Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run() {
			refreshList();
			lastRefreshTime = SystemClock.elapsedRealtime();
		}
	};

	/**
	 * Throttles rebuilds: more than 1000 ms after the last run it posts at once, otherwise it
	 * delays 100 ms, and each call replaces any pending run so a burst collapses into one; for
	 * example, with the last run at 5000, a call at 5400 runs near 5500, and a call at 6200 runs
	 * at once.
	 */
	final void scheduleRefresh() {
		long now = SystemClock.elapsedRealtime();
		if (now >= lastRefreshTime) {
			if (now - lastRefreshTime > 1000) {
				refreshHandler.removeCallbacks(refreshRunnable);
				refreshHandler.post(refreshRunnable);
			} else {
				refreshHandler.removeCallbacks(refreshRunnable);
				refreshHandler.postDelayed(refreshRunnable, 100);
			}
		} else {
			refreshHandler.removeCallbacks(refreshRunnable);
			refreshHandler.post(refreshRunnable);
		}
	}
}
