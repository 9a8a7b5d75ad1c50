/*
 * Handles ACTION_VIEW links with the scheme "addcontact" or "addcontacts", whose host holds
 * contact IDs separated by semicolons. initData parses the IDs into a set. It finishes at once if
 * any ID is not a number, if none remain, or if every listed contact is already an accepted
 * friend. Otherwise it shows a dialog with an editable verification message prefilled from the
 * user's own profile name. Sending posts a task that calls HttpApi.addFriend once per ID and
 * records each success on its contact through handleAcceptResponse, then dismisses the loading
 * indicator and finishes; any other scheme is left alone.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import cn.com.dormetra.phonecall.Contact;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;

import unnamed.HttpApi;
import unnamed.Logger;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class UrlHandlerActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        // A layout id of 0 names no layout resource; the only UI here is the dialog and toast
        // built in initData.
        return 0;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        Logger.errorFormat("intent action=%s, data=%s", action, data);

        if (action.equals(Intent.ACTION_VIEW)) {
            final EditText et;
            switch (data.getScheme()) {
                case "addcontact":
                case "addcontacts":
                    // Long.valueOf throws on any part that is not a decimal number, so a link with
                    // any non-numeric part is rejected.
                    String[] contactIds = data.getHost().split(";");
                    // A HashSet drops repeated IDs, so "5;5;7" produces two requests, not three.
                    final HashSet<Long> friends = new HashSet<>();
                    for (String contactId : contactIds) {
                        long id;
                        try {
                            id = Long.valueOf(contactId);
                        } catch (NumberFormatException e) {
                            Logger.errorFormat("invalid contact id in link: %s", contactId);
                            finish();
                            return;
                        }
                        // Negative IDs such as "-3" parse but are skipped, and the link is not
                        // rejected for them.
                        if (id >= 0) {
                            friends.add(id);
                        }
                    }

                    // Reached when every ID parsed but all were negative, e.g. "-1;-2"; an empty
                    // host fails in Long.valueOf above instead.
                    if (friends.size() == 0) {
                        finish();
                        return;
                    }
                    // Starts true and flips on the first ID that is unknown or not an accepted
                    // friend, and the loop stops there, so one such ID is enough to show the
                    // dialog.
                    boolean isAllFriend = true;

                    for (Iterator<Long> it = friends.iterator(); it.hasNext(); ) {
                        long id = it.next();
                        Contact contact = Contact.findById(id);
                        // an unknown contact is not a friend yet
                        if (contact == null || !contact.isAcceptedFriend(false)) {
                            isAllFriend = false;
                            break;
                        }
                    }
                    // Only when every ID is already an accepted friend is the link answered with a
                    // toast and no request.
                    if (isAllFriend) {
                        ViewUtils.showToast("你们已经是好友，无需再次验证");
                        finish();
                        return;
                    }
                    // The EditText is final so the send handler reads whatever the user has typed
                    // when the button is pressed.
                    et = new EditText(this);
                    et.setText("我是" + Contact.self.getProfileName());

                    new AlertDialog.Builder(this)
                            .setView(et)
                            .setTitle("好友验证")
                            .setMessage("您需要发送验证请求，并在对方通过后才能成为好友")
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setPositiveButton("发送验证", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ThreadUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The text is read once, inside the task, and the same
                                            // message goes with every request.
                                            final String content = et.getText().toString();
                                            progressHandler.showLoading("正在发送验证请求，请稍候...");

                                            for (final long friendId : friends) {
                                                Contact contact = Contact.findById(friendId);
                                                // A contact that is missing locally is sent as
                                                // TYPE_PERSON with an empty profile name.
                                                HttpApi.addFriend(false, friendId, contact != null ? contact.getContactType() : Contact.TYPE_PERSON, contact != null ? contact.getProfileName() : "",
                                                        content, null, new HttpApi.JsonCallback() {
                                                            @Override
                                                            public void onSuccess(JSONObject o) {
                                                                // getOrCreate is used so that a success for an ID
                                                                // with no local contact still has a contact to
                                                                // record the response on; such a contact is created
                                                                // as TYPE_PERSON.
                                                                Contact contact = Contact.getOrCreate(friendId, Contact.TYPE_PERSON);
                                                                contact.handleAcceptResponse(o, content);
                                                            }

                                                            @Override
                                                            public void onFailure(int errorCode, JSONObject o) {
                                                                // A failure is only logged; requests for the other
                                                                // IDs still go out, and the user is not told.
                                                                Logger.errorFormat("addFriend failed, id=%s, errorCode=%s, response=%s", friendId, errorCode, o);
                                                            }
                                                        });
                                            }

                                            // Dismissal and finish come right after the loop has
                                            // issued every request; this code does not wait for
                                            // the callbacks.
                                            progressHandler.dismissLoading(10001, null);

                                            UrlHandlerActivity.this.finish();
                                        }
                                    });
                                }
                            }).show();
                    break;
                // Any other scheme is ignored, and the activity is not finished here.
                default:
                    break;
            }
        }
    }
}
