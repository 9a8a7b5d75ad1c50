/*
 * Lists the contacts whose ids arrive in the "contact_list" extra, marks those already accepted as
 * friends, and opens a contact's detail screen on tap. initViews rebuilds contacts from the ids
 * and binds the adapter. bindListeners uses resultList, which initViews assigns, so initViews must
 * run first.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ContactSectionAdapter;
import unnamed.Logger;

public class SearchContactsResultActivity extends BaseActivity {
	private ListView resultList;
	private ContactSectionAdapter adapter;
	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	@Override
	public final int getLayoutId() {
		return R.layout.search_contacts_result;
	}

	@Override
	public final void initViews() {
		super.initViews();

		Logger.debug("initLayout");

		getActionBar().setTitle("搜索结果");

		// Clearing first keeps a repeated initViews from duplicating rows.
		contacts.clear();

		@SuppressWarnings("unchecked")
		ArrayList<Long> ids = (ArrayList<Long>) getIntent().getSerializableExtra("contact_list");
		for (Iterator<Long> it = ids.iterator(); it.hasNext();) {
			Contact contact = Contact.findById(it.next());
			// Ids with no matching contact are skipped, so 3 ids with one unknown give 2 rows.
			if (contact != null) {
				contacts.add(contact);
			}
		}

		resultList = (ListView) findViewById(R.id.result_list);
		adapter = new SearchResultAdapter(this, contacts);
		resultList.setAdapter(adapter);
	}

	@Override
	public final void bindListeners(Activity activity) {
		resultList.setOnItemClickListener(itemClickListener);
	}

	final class SearchResultAdapter extends ContactSectionAdapter {
		public SearchResultAdapter(Activity activity, List<Contact> list) {
			super(activity, list, null);
		}

		@Override
		public final View getItemView(int position, View view, ViewGroup parent) {
			view = super.getItemView(position, view, parent);
			Contact contact = (Contact) getItem(position);

			// Only accepted friends get the "已添加" label; other rows keep the base adapter's text.
			boolean added = contact.isAcceptedFriend(true);
			if (added) {
				ViewHolder viewHold = (ViewHolder) view.getTag();
				viewHold.timeText.setText("已添加");
			}

			return view;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(SearchContactsResultActivity.this, ContactDetailActivity.class);
			Contact contact = (Contact) resultList.getItemAtPosition(position);
			// The detail screen receives the contact's id under "contact_id".
			intent.putExtra("contact_id", contact.getContactId());
			startActivity(intent);
		}
	};

}
