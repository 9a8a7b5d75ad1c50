/*
 * Screen for adding a contact. The user can search the participant service by phone number and
 * country code, open their own QR code, scan a code, or pick a country. Below the search box a
 * list shows the cached CallRecord entries; ContactsChangeHandler, registered in initViews and
 * removed in onDestroy, keeps it current. A search with one hit opens ContactDetailActivity,
 * several hits open SearchContactsResultActivity with their ids, and no hit shows a message. On
 * destroy each listed record is marked read and written back to the phone-call database.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.entity.Country;
import cn.com.dormetra.phonecall.CallRecord;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.fragment.GroupJoinFragment;
import cn.com.dormetra.ui.layout.LeftClearEditText;

import com.dtr.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ContactListAdapter3;
import unnamed.CountryLoader;
import unnamed.NotifyDispatcher;
import unnamed.SearchUserRequest;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;

/**
 * 添加联系人
 */
public class NewContactRequestActivity extends BaseActivity {
    /**
     * 搜搜列表
     */
    private ListView resultList;
    LeftClearEditText phoneInput;
    Button searchButton;
    View qrCodeView, scanView;
    TextView countryCodeView;
    EditText countryCodeInput;

    ContactListAdapter3 contactAdapter;
    /**
     * A single list shared with contactAdapter; loadContacts adds to it in place and returns it,
     * so the adapter and onDestroy see the same items.
     */
    private ArrayList<CallRecord> recentContacts;
    private List<Country> countries;
    AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(NewContactRequestActivity.this, ContactDetailActivity.class);
            // The clicked item is read as a CallRecord, and its device id is passed as contact_id.
            intent.putExtra("contact_id", ((CallRecord) resultList.getItemAtPosition(position)).getDeviceId());
            startActivity(intent);
        }
    };
    NotifyDispatcher.ChangeListener<CallRecord> contactsListener =
            new ContactsChangeHandler(this);
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String result = stripSeparators(s.toString());
            // Search stays disabled until the input has at least 10 characters after spaces and
            // dashes are removed; letters still count here and are rejected on click.
            boolean isEnable = result.length() >= 10;
            searchButton.setEnabled(isEnable);
        }
    };
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tel = stripSeparators(phoneInput.getText().toString());
            // Only 10 to 18 digits pass. For example, '123-4567-890' becomes 1234567890 (10
            // digits) and is accepted, while '12345' or any input with a letter gets the error
            // dialog.
            if (!stripSeparators(tel).matches("[0-9]{10,18}")) {
                new AlertDialog.Builder(NewContactRequestActivity.this)
                        .setTitle(R.string.sure_error)
                        .setMessage(R.string.phone_record_format_error)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {

                progressHandler.showProgress(R.string.searchcontactactivity_searching);
                Country country = Country.findCountry(countryCodeInput.getText().toString());
                // An unknown code in the country box sends an empty country code instead of
                // blocking the search.
                String countryCode = country == null ? "" : country.getCountryCode() + "";
                ServiceHolder.getInstance().getParticipantService()
                        .searchContacts(tel, countryCode, new RequestCallbacks<SearchUserRequest.UserInfo[], Object>() {
                                    @Override
                                    public void onSuccess(SearchUserRequest.UserInfo[] result) {
                                        SearchUserRequest.UserInfo[] remoteParticipants = (SearchUserRequest.UserInfo[]) result;
                                        ArrayList<Contact> contacts = Contact.fromRemoteList(remoteParticipants);
                                        // No match sends message 10004 with a text; message 10001
                                        // is then sent after every successful reply, including
                                        // after a result screen is started.
                                        if (contacts == null || contacts.size() == 0) {
                                            progressHandler.sendMessage(10004, "未搜索到符合条件的联系人");
                                        } else {
                                            if (contacts.size() == 1) {
                                                Intent intent = new Intent(NewContactRequestActivity.this, ContactDetailActivity.class);
                                                intent.putExtra("contact_id", ((Contact) contacts.get(0)).getContactId());
                                                startActivity(intent);
                                            } else {
                                                // The ids travel as an ArrayList extra under
                                                // contact_list.
                                                ArrayList contactIds = new ArrayList();
                                                for (Contact contact : contacts) {
                                                    contactIds.add(contact.getContactId());
                                                }
                                                Intent intent = new Intent(NewContactRequestActivity.this, SearchContactsResultActivity.class);
                                                intent.putExtra("contact_list", contactIds);
                                                startActivity(intent);
                                            }
                                        }
                                        progressHandler.sendMessage(10001, null);
                                    }

                                    @Override
                                    public void onFailure(int code, Object message) {
                                        // Failure code 204 gets a dedicated not-found message; any
                                        // other code gets the generic search error.
                                        if (code == 204)
                                            progressHandler.showError(R.string.phone_not_exists);
                                        else
                                            progressHandler.showError(R.string.search_failed);
                                    }
                                }
                        );
            }
        }
    };
    View.OnClickListener qrCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewContactRequestActivity.this, MyQrCodeActivity.class);
            startActivity(intent);
        }
    };
    View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(NewContactRequestActivity.this, CaptureActivity.class);
            // Request code 0 sends the scan result to GroupJoinFragment.handleScanResult in
            // onActivityResult.
            startActivityForResult(i, 0);
        }
    };
    private View.OnClickListener countryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewContactRequestActivity.this, SelectCountryActivity.class);
            // Request code 1 brings back the chosen country code.
            startActivityForResult(intent, 1);
        }
    };
    private TextWatcher countryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = s.toString();
            // Each edit of the code box updates the country name label next to it.
            code = Country.getNameByCodeString(code);
            countryCodeView.setText(code);
        }
    };

    @Override
    public final int getLayoutId() {
        return R.layout.activity_new_contact_request;
    }

    @Override
    public final void initViews() {
        super.initViews();
        getActionBar().setTitle("添加好友");
        countryCodeView = (TextView) findViewById(R.id.no_txt);
        countryCodeInput = (EditText) findViewById(R.id.no_edit);

        resultList = (ListView) findViewById(R.id.ListView_search);
        phoneInput = (LeftClearEditText) findViewById(R.id.tel_edit);
        searchButton = (Button) findViewById(R.id.search_btn);
        qrCodeView = findViewById(R.id.show_my_qr_code);
        scanView = findViewById(R.id.btn_scan);

        // The list is filled and sorted before the adapter is built on it; later reloads from the
        // listener skip sorting.
        loadContacts(true);

        contactAdapter = new ContactListAdapter3(resultList, this, recentContacts);

        resultList.setAdapter(contactAdapter);
        searchButton.setEnabled(false);
        // Registered after the adapter exists, because change events call
        // contactAdapter.setContacts.
        CallRecord.addCacheListener(contactsListener);

        countries = CountryLoader.parseCountryList(CountryLoader.readRawResourceText(NewContactRequestActivity.this));
        Collections.sort(countries);
    }

    @Override
    public final void bindListeners(Activity act) {
        countryCodeView.setOnClickListener(countryClickListener);
        countryCodeInput.addTextChangedListener(countryWatcher);
        resultList.setOnItemClickListener(resultClickListener);
        phoneInput.addTextChangedListener(phoneWatcher);
        searchButton.setOnClickListener(searchClickListener);
        qrCodeView.setOnClickListener(qrCodeClickListener);
        scanView.setOnClickListener(scanClickListener);
    }

    @Override
    public void onDestroy() {
        // The listener is removed first, so change events no longer reach the finishing screen.
        CallRecord.removeCacheListener(contactsListener);

        super.onDestroy();
        PhoneCallDatabase database = PhoneCallDatabase.getInstance();
        // Every record held in recentContacts is marked read and persisted.
        for (CallRecord item : this.recentContacts) {
            item.markRead();
            database.updateFriendshipRequest(item);
        }
    }

    ArrayList<CallRecord> loadContacts(boolean sort) {
        if (this.recentContacts == null) {
            this.recentContacts = new ArrayList<>();
        }
        for (CallRecord contact : CallRecord.getAll()) {
            // contains skips records already listed, and new ones go to the front. For example,
            // list [A, B] with cache [A, B, C] becomes [C, A, B] when unsorted.
            if (contact != null && !this.recentContacts.contains(contact)) {
                this.recentContacts.add(0, contact);
            }
        }
        if (sort) {
            Collections.sort(this.recentContacts);
        }
        return this.recentContacts;
    }

    private static String stripSeparators(String s) {
        // Only spaces and dashes are removed; characters such as '+' or parentheses stay.
        return s.replace(" ", "").replace("-", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 0:
                    GroupJoinFragment.handleScanResult(this, this.progressHandler, data);
                    break;
                case 1:
                    // Defaults to 86 when the extra is missing. Setting the box also fires
                    // countryWatcher, which writes the same name label.
                    int code = data.getIntExtra("countryCode", 86);
                    countryCodeInput.setText(String.valueOf(code));
                    countryCodeView.setText(Country.getNameByCode(code));
                    break;
            }
    }
}
