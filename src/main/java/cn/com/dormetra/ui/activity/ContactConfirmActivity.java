/*
 * Lets the user write a verification message and send a friend request to one contact. initView
 * pre-fills the message with the user's own profile name and reads the contact id, type and
 * nickname from the intent. The send menu item posts these through HttpApi.addFriend. On success
 * it passes the response and the message to the local contact and closes the screen.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.layout.LeftClearEditText;

import org.json.JSONObject;

import unnamed.HttpApi;

/**
 * 发送请求验证
 */
public class ContactConfirmActivity extends BaseActivity {
    @Override
    public final int getLayoutId() {
        return R.layout.activity_contact_confirm;
    }

    LeftClearEditText messageInput;
    private long contactId;
    private String contactNickname;
    private int contactType;

    @Override
    public final void initView() {
        super.initView();
        ActionBar actionBar = getActionBar();
        actionBar.setTitle("朋友验证");
        actionBar.setDisplayHomeAsUpEnabled(true);

        String selfName = Contact.self.getProfileName();
        messageInput = (LeftClearEditText) findViewById(R.id.et_message);
        messageInput.setText("我是" + selfName);
        // The cursor goes to the end, so typing continues after "我是<name>".
        messageInput.setSelection(messageInput.getText().length());
        messageInput.requestFocus();

        // A missing extra gives -1, which makes the send action below do nothing.
        contactId = getIntent().getLongExtra("contact_id", -1);
        // The type defaults to a person contact when the extra is absent.
        contactType = getIntent().getIntExtra("contact_type", Contact.TYPE_PERSON);
        contactNickname = getIntent().getStringExtra("contact_nickname");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_confirm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_send:
                // For a negative id nothing is sent, yet the item still counts as handled by
                // returning true.
                if (contactId >= 0) {
                    progressHandler.showProgress("正在发送验证请求，请稍候...");

                    HttpApi.addFriend(true, contactId, contactType, contactNickname, messageInput.getText().toString(),
                            null, new HttpApi.JsonCallback() {
                        @Override
                        public final void onSuccess(JSONObject response) {
                            progressHandler.hideProgress("发送成功");

                            // The message is read from the input again when the response arrives,
                            // so edits made while the request was pending are what the contact
                            // receives.
                            Contact contact = Contact.getOrCreate(contactId, contactType);
                            contact.handleAcceptResponse(response, messageInput.getText().toString());

                            finish();
                        }

                        @Override
                        public final void onFailure(int status, JSONObject response) {
                            // The screen stays open, so the user can retry the send.
                            progressHandler.hideProgress("发送失败");
                        }
                    });
                }
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
