/*
 * Shows a box device's admin contact and lets the box owner hand admin rights to another person.
 * initViews reads the box and contact ids from the intent and closes the screen if either is
 * missing or the box is unknown. Otherwise it embeds a ContactDetailFragment for the contact and
 * hides the transfer controls unless the box passes isOwnedOrBoxed(true, false). The transfer
 * button opens PickContactActivity with request code 0. The picked contact is confirmed in a
 * dialog and sent through HttpApi.transferDevice. On success the owner is updated locally, a text
 * message is added to the box chat, and the user is taken to MyDevicesActivity.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.fragment.ContactDetailFragment;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.HttpApi;

public class BoxAdminActivity extends BaseActivity {
    private Button transferButton;
    private TextView adminHintView;

    ContactDetailFragment detailFragment;

    Contact contact;

    Contact box;

    /**
     * Taken from the "scaned_box" extra; it picks the group contact type and is passed on to the
     * detail fragment.
     */
    boolean scannedBox = false;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_box_admin;
    }

    @Override
    public final void initViews() {
        super.initViews();
        transferButton = (Button) findViewById(R.id.transfer_button);
        adminHintView = (TextView)findViewById(R.id.device_admin_hint_view);
        Intent intent = getIntent();
        // -1 marks a missing extra; a box id of 0 still passes here, while the contact id below
        // must be positive.
        long boxId = intent.getLongExtra("box_id", -1);
        if (boxId < 0) {
            finish();
        } else {
            long contactId = intent.getLongExtra("contact_id", -1);
            scannedBox = intent.getBooleanExtra("scaned_box", false);
            if (contactId <= 0) {
                finish();
            } else {
                // Looks up or creates the contact, with TYPE_GROUP for a scanned box and
                // TYPE_PERSON otherwise.
                contact = Contact.getOrCreate(contactId, scannedBox ? Contact.TYPE_GROUP : Contact.TYPE_PERSON);
                box = Contact.findById(boxId);
                if (box == null) {
                    finish();
                } else {
                    // The box name is shown in brackets, so a box named "Hall" gives the title
                    // "[Hall]管理员".
                    getActionBar().setTitle(String.format("[%s]管理员", box.getDisplayName()));
                    detailFragment = ContactDetailFragment.newInstance(contact.getContactId(), scannedBox);
                    replaceFragment(R.id.detail_container, detailFragment, false, "ContactDetailFragment");
                    // Unless the box passes this check, both the transfer button and its hint are
                    // removed, and no transfer can be started.
                    if(!box.isOwnedOrBoxed(true,false)){
                        transferButton.setVisibility(View.GONE);
                        adminHintView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public final void bindListeners(Activity context) {
        super.bindListeners(context);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids the picker must disable: the box itself, every group contact and the user's
                // own contact, so only other people can be chosen.
                ArrayList<Long> disabledIdList = new ArrayList<>();
                disabledIdList.add(box.getContactId());
                for (Contact guest : Contact.getAllContacts()) {
                    if (guest.isGroup() || guest.isSelf()) {
                        disabledIdList.add(guest.getContactId());
                    }
                }
                Intent intent = new Intent(BoxAdminActivity.this, PickContactActivity.class);
                intent.putExtra("title", "选择新管理员");
                intent.putExtra("disabledIdList", disabledIdList);
                // Request code 0 is the only one handled in onActivityResult.
                startActivityForResult(intent, 0);
            }

        });
    }

    /**
     * 转让管理员成功后，回到"我的设备"页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Exactly one pick is required; picking two contacts, or picking oneself,
                    // returns without doing anything.
                    long[] result = data.getLongArrayExtra("cn.com.dormetra.selected_contact_ids");
                    if (result.length != 1 || result[0] == Contact.self.getContactId()) {
                        return;
                    }
                    // An id that no longer matches a known contact is dropped silently.
                    final Contact target = Contact.findById(result[0]);
                    if (target == null) {
                        return;
                    }
                    new AlertDialog.Builder(this)
                            .setTitle("转让管理员")
                            .setMessage(String.format("确认将%s转让给%s？", box.getDisplayName(), target.getDisplayName()))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress indicator starts only after OK is pressed;
                                    // Cancel closes the dialog with no request.
                                    progressHandler.showProgress("正在转让管理员...");
                                    HttpApi.transferDevice(box, target.getContactId(), new HttpApi.JsonCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            // The local owner is changed only after the server
                                            // confirms, and the chat message records the handover.
                                            box.setOwnerId(target.getContactId());
                                            ChatMessage.createTextMessage(box,
                                                    "已将设备管理员权限转让给" + target.getDisplayName());
                                            progressHandler.dismissProgressWithMessage("转让成功");
                                            // MyDevicesActivity is opened and this screen
                                            // finished, so Back does not return to a box the user
                                            // no longer administers.
                                            Intent intent = new Intent(BoxAdminActivity.this, MyDevicesActivity.class);
                                            startActivity(intent);
                                            BoxAdminActivity.this.finish();
                                        }

                                        @Override
                                        public void onFailure(int code, JSONObject errorJson) {
                                            // On failure nothing local changes, so the user can
                                            // pick a contact and try again.
                                            progressHandler.dismissProgressWithMessage("转让失败，请重试");
                                        }
                                    });

                                }
                            })
                            .show();
                    break;
            }
        }
    }
}
