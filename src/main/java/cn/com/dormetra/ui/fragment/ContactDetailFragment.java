/*
 * Shows one contact's profile (avatar, up to three name lines, gender icon, group or person fields
 * and action rows). From it the user can star a friend, rename, dial the phone number, and open
 * the avatar, admin, users, remote and feedback screens. newInstance packs the contact id and
 * scanned flag into arguments; initViews reads them and loads the contact as a group when the flag
 * is set, otherwise as a person. refreshViews is the one place that maps contact state onto views.
 * It runs at init, on every Contact change notification while resumed, and after star and rename
 * requests. Request callbacks update the contact and save it through PhoneCallDatabase before
 * refreshing, and bindListeners relies on views created in initViews.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.activity.AvatarImageActivity;
import cn.com.dormetra.ui.activity.BaseFragmentActivity;
import cn.com.dormetra.ui.activity.BoxAdminActivity;
import cn.com.dormetra.ui.activity.BoxUsersActivity;
import cn.com.dormetra.ui.activity.FeedbackActivity;
import cn.com.dormetra.ui.activity.MxRemoteActivity;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.CachedSession;
import unnamed.CallLauncher;
import unnamed.NotifyDispatcher;
import unnamed.CommonUtils;
import unnamed.HttpApi;
import unnamed.ProgressHandler;
import unnamed.SessionCache;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public final class ContactDetailFragment extends BaseFragment {
    /**
     * Recomputed on every refresh: true only when the contact has a relation and that relation is
     * accepted.
     */
    private boolean followed = false;
    /**
     * Read from the arguments; it selects the group type when loading and lets a group that is not
     * owned or boxed still show the remote row.
     */
    private boolean scannedBox = false;
    private RoundImageView avatarView;
    private TextView nicknameText;
    private TextView detailText1;
    private View remoteView;
    private TextView detailText2;
    private ImageView phoneCopyIcon;
    private ImageView statusIcon;
    private TextView realNameText;
    private TextView cityText;
    private TextView accountText;
    private TextView birthdayText;
    private TextView phoneText;
    private TextView emailText;
    private TextView addressText;
    private TextView noteText;
    private CheckBox followCheckBox;

    /**
     * Captured by showPhonePopup and read later by the dial button, so the dial uses the number
     * shown in the popup.
     */
    private String phoneNumber;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView popupTitle;
    private RelativeLayout popupContainer;
    private Button dialButton;
    private Button cancelButton;
    private View friendInfoView;
    private View friendActionView;
    Contact contact;
    private View phoneRowView;
    private View adminRowView;
    private View usersRowView;
    private View renameView;
    private View inviteView;
    private View feedbackRowView;
    private View telRowView;
    private View addressRowView;

    /**
     * The keys written here must match those read in initViews; scaned chooses between the group
     * and person contact types.
     */
    public static final ContactDetailFragment newInstance(long contactId, boolean scaned) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle args = new Bundle();

        args.putLong("contactid", contactId);
        args.putBoolean("scaned_box", scaned);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_detail;
    }

    /**
     * Taken from the host activity's helper when it is a BaseFragmentActivity, otherwise created
     * here; it is assigned after the first refreshViews call, which does not use it.
     */
    ProgressHandler progressHandler = null;

    @Override
    public void initViews(View rootView) {
        Bundle args = getArguments();

        long contactId = args.getLong("contactid");
        scannedBox = args.getBoolean("scaned_box", false);

        // getOrCreate is given the type that matches the scanned flag, so a scanned box is loaded
        // as a group.
        contact = Contact.getOrCreate(contactId, scannedBox ? Contact.TYPE_GROUP : Contact.TYPE_PERSON);

        avatarView = (RoundImageView) rootView.findViewById(R.id.avatar_view);
        nicknameText = (TextView) rootView.findViewById(R.id.name_text);
        detailText1 = (TextView) rootView.findViewById(R.id.detail_text1);
        detailText2 = (TextView) rootView.findViewById(R.id.detail_text2);
        statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);

        // group properties
        realNameText = (TextView) rootView.findViewById(R.id.realname_text_view);
        cityText = (TextView) rootView.findViewById(R.id.city_text_view);
        accountText = (TextView) rootView.findViewById(R.id.account_text_view);
        birthdayText = (TextView) rootView.findViewById(R.id.birthday_text_view);

        // person properties
        phoneText = (TextView) rootView.findViewById(R.id.contact_detail_cell_phone_number);
        emailText = (TextView) rootView.findViewById(R.id.contact_detail_email_text);
        addressText = (TextView) rootView.findViewById(R.id.contact_detail_address_text);
        noteText = (TextView) rootView.findViewById(R.id.contact_detail_note_text);

        followCheckBox = (CheckBox) rootView.findViewById(R.id.follow_checkbox);
        phoneCopyIcon = (ImageView) rootView.findViewById(R.id.contact_detail_number_copy_icon);

        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AvatarImageActivity.class);
                i.putExtra("contact", contact.getContactId());
                startActivity(i);
            }
        });

        phoneRowView = rootView.findViewById(R.id.contact_detail_phone_row);
        telRowView = rootView.findViewById(R.id.contact_detail_tel_row);
        addressRowView = rootView.findViewById(R.id.contact_detail_address_row);
        feedbackRowView = rootView.findViewById(R.id.contact_detail_feedback_row);

        adminRowView = rootView.findViewById(R.id.contact_detail_admin_row);
        usersRowView = rootView.findViewById(R.id.contact_detail_users_row);

        remoteView = rootView.findViewById(R.id.contact_detail_remote_go_row);
        renameView = rootView.findViewById(R.id.rename_view);
        inviteView = rootView.findViewById(R.id.invite_view);

        friendInfoView = rootView.findViewById(R.id.friend_info_views);
        friendActionView = rootView.findViewById(R.id.contact_detail_friend_row);

        // The call popup is inflated once here and reused on every phone row tap.
        popupView = getActivity().getLayoutInflater().inflate(R.layout.contact_detail_call_phone_popup_layout,
                null);
        popupTitle = (TextView) popupView.findViewById(R.id.contact_detail_phone_number_text);
        popupContainer = (RelativeLayout) popupView.findViewById(R.id.contact_detail_popup_hole_view);
        dialButton = (Button) popupView.findViewById(R.id.contact_detail_dial_btn);
        cancelButton = (Button) popupView.findViewById(R.id.contact_detail_cancel_btn);

        // The popup covers the whole window; a background drawable with outside touch enabled lets
        // a touch outside the content dismiss it, and focus lets it take the back key.
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(popupView);

        refreshViews();

        if (getActivity() instanceof BaseFragmentActivity) {
            progressHandler = ((BaseFragmentActivity) getActivity()).getFragmentHelper();
        } else {
            progressHandler = new ProgressHandler(getActivity(), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed in onPause, so changes that
        // arrive while paused trigger no refresh until the next external change.
        Contact.addListener(contactListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        Contact.removeListener(contactListener);
    }

    /**
     * Checking first requires the contact to be a friend; when ensureFriend refuses, refreshViews
     * resets the box from the contact's stored starred flag. Unchecking skips this check.
     */
    public CompoundButton.OnCheckedChangeListener followListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // setFriendStar
            if (isChecked && !CallLauncher.ensureFriend(getActivity(), contact,
                    "您还不是TA的好友，无法设置关注。是否现在发送好友验证？")) {
                refreshViews(); // revert the button
                return;
            }

            // The progress indicator stays up until a callback ends it with a message or a success
            // message.
            progressHandler.showProgressById(R.string.please_wait);

            HttpApi.setFriendStar(contact, isChecked, new HttpApi.JsonCallback() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The local starred flag changes only after the server accepts the request.
                    contact.setStarred(isChecked);
                    PhoneCallDatabase.getInstance().updateContact(contact);

                    progressHandler.sendMessage(10001, null);
                    // getActivity can be null once the fragment is detached, in which case the
                    // refresh is skipped.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() { // refresh the new state of the switch button
                            @Override
                            public void run() {
                                refreshViews();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int statusCode, JSONObject response) {
                    // When unstarring, a 404 counts as success: isChecked false with 404 saves
                    // starred false, while isChecked true or any other status shows the failure
                    // message and leaves the flag unchanged.
                    if (isChecked || statusCode != 404) { // 取消关注时，如果返回404则接受成功
                        progressHandler.dismissProgressWithMessageById(R.string.operation_failed);
                    } else {
                        contact.setStarred(isChecked);
                        PhoneCallDatabase.getInstance().updateContact(contact);

                        progressHandler.sendMessage(10001, null);
                    }
                    Activity activity = getActivity();
                    if (activity != null) {
                        // refreshViews resets the checkbox from contact.isStarred(), so after a
                        // real failure the box goes back to its previous state.
                        activity.runOnUiThread(new Runnable() { // revert the switch button's checked state
                            @Override
                            public void run() {
                                refreshViews();
                            }
                        });
                    }
                }
            });

            // This save runs right after the request is issued, before any reply, with the
            // contact's current starred value.
            PhoneCallDatabase.getInstance().updateContact(contact);
        }

    };

    /**
     * Builds the name lines with the highest-priority name first. For example remark "Boss", local
     * name "Li" and nickname "lee" give the title "Boss", detail1 "姓名：Li" and detail2 "昵称：lee".
     * With no remark and no local name, only the nickname shows and both detail lines stay hidden.
     */
    public final void refreshViews() {
        if (contact != null) {
            contact.showAvatarImpl(true, avatarView, null);

            final String vLoclName = contact.getVisibleLocalName();
            final String remarkName = contact.getRemarkName();
            final String nickname = contact.getProfileName();
            final String phone = contact.getPhoneNumberForDisplay(true);
            final String note = contact.getBio();
            final String email = contact.getNamePinyin();
            final String address = contact.getPhoneticName();

            followed = (contact.getRelation() != null && contact.getRelation().isAccepted());

            ArrayList<Pair<String, String>> names = new ArrayList<Pair<String, String>>();
            names.add(new Pair<String, String>(nickname, "昵称："));

            // length() is called directly, so the visible local name and the remark name must be
            // non-null here.
            if (vLoclName.length() > 0) {
                names.add(0, new Pair<String, String>(vLoclName, "姓名："));
            }

            if (remarkName.length() > 0) {
                names.add(0, new Pair<String, String>(remarkName, "备注："));
            }

            nicknameText.setText(names.get(0).first);

            // Both detail lines are hidden first and shown again only for the names that exist, so
            // lines from an earlier refresh do not remain.
            detailText1.setVisibility(View.GONE);
            detailText2.setVisibility(View.GONE);

            if (names.size() > 1) {
                detailText1.setText(names.get(1).second + names.get(1).first);
                detailText1.setVisibility(View.VISIBLE);

                if (names.size() > 2) {
                    detailText2.setText(names.get(2).second + names.get(2).first);
                    detailText2.setVisibility(View.VISIBLE);
                }
            }

            if (contact.isMale()) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.male_selected);
            } else if (contact.isFemale()) {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.female_selected);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout when no gender
                // is known.
                statusIcon.setVisibility(View.INVISIBLE);
            }

            // Groups hide the phone rows and fill the owner, box-users, profile and alias fields;
            // persons hide the friend info and friend action rows instead.
            if (contact.isGroup()) {
                ViewUtils.hide(phoneRowView);
                ViewUtils.hide(telRowView);

                realNameText.setText(contact.getOwnerName());
                cityText.setText(contact.getBoxUsersDisplay());
                accountText.setText(contact.getProfileName());
                birthdayText.setText(contact.getAliasName());
            } else {
                ViewUtils.hide(friendInfoView);
                ViewUtils.hide(friendActionView);
            }
            // The address and remote rows are hidden on every refresh; the remote row is shown
            // again at the end only for qualifying groups.
            ViewUtils.hide(addressRowView);
            ViewUtils.hide(remoteView);

            phoneText.setText(phone);
            noteText.setText(note);
            emailText.setText(email);
            addressText.setText(address);

            if (followed && contact.getContactType() != Contact.TYPE_GROUP) { // 已互为好友,则显示公开备注
                emailText.setText(email);
                addressText.setText(address);
            }

            if (contact != null && contact.isAcceptedFriend(true)) {
                followCheckBox.setVisibility(View.VISIBLE);
                // The listener is detached while setChecked runs so the programmatic change does
                // not fire followListener and send a request.
                followCheckBox.setOnCheckedChangeListener(null);
                followCheckBox.setChecked(contact.isStarred());
                followCheckBox.setOnCheckedChangeListener(followListener);
            } else {
                followCheckBox.setVisibility(View.INVISIBLE);
            }

            // no rename for visitor
            renameView.setVisibility(contact.isOwnedOrBoxed(true, true) ? View.VISIBLE : View.GONE);
            inviteView.setVisibility(contact.isOwnedOrBoxed(true, true) ? View.VISIBLE : View.GONE);

            // The copy icon is hidden for a null or empty number.
            if (phone == null || phone.length() <= 0) {
                phoneCopyIcon.setVisibility(View.INVISIBLE);
            } else {
                phoneCopyIcon.setVisibility(View.VISIBLE);
            }

            // A group shows the remote row when it was scanned or is owned or boxed. When it is
            // not owned or boxed, a CachedSession keyed by the contact id string, with its display
            // name, is stored first.
            if (contact.isGroup() && (scannedBox || contact.isOwnedOrBoxed(false, true))) {
                if (!contact.isOwnedOrBoxed(false, true)) {
                    CachedSession cachedSession = new CachedSession(contact.getContactIdString());
                    cachedSession.setName(contact.getDisplayName());
                    SessionCache.put(cachedSession);
                }

                ViewUtils.show(remoteView);
            }
        }

    }

    NotifyDispatcher.ChangeListener<Contact> contactListener = new NotifyDispatcher.ChangeListener<Contact>() {

        // Every contact change triggers a full refresh, whichever contact changed.
        @Override
        public void onChanged(Contact ignored, int index, Object[] extras) {
            refreshViews();
        }
    };

    @Override
    public void bindListeners(Activity activity, View rootView) {
        // refreshViews also re-attaches this listener when the checkbox is shown, so both paths
        // leave the same listener in place.
        followCheckBox.setOnCheckedChangeListener(followListener);

        adminRowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BoxAdminActivity.class);
                intent.putExtra("contact_id", contact.getOwnerId());
                intent.putExtra("box_id", contact.getContactId());
                startActivity(intent);
            }
        });

        usersRowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BoxUsersActivity.class);
                intent.putExtra("box_id", contact.getContactId());
                // The scanned flag passed on comes from the host activity's intent, not from this
                // fragment's arguments.
                intent.putExtra("scaned_box", getActivity().getIntent()
                        .getBooleanExtra("scaned_box", false));
                startActivity(intent);
            }
        });

        remoteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MxRemoteActivity.class);
                intent.putExtra("scaned_box", false);
                intent.putExtra("contact_id", contact.getContactId());
                startActivity(intent);
            }
        });

        renameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showRenameDialog();
            }
        });

        feedbackRowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.putExtra("boxid", contact.getContactId());
                startActivity(intent);
            }
        });

        phoneRowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPhonePopup();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the full window opacity that showPhonePopup lowered to 0.7.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        dialButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * The name is limited to one line of at most 16 characters and trimmed before comparison; an
     * unchanged name sends no request. Both nickname and name are set to the new value.
     */
    final void showRenameDialog() {
        final String profileName = contact.getProfileName();
        final EditText input = new EditText(getActivity());
        input.setSingleLine();
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        input.setText(profileName);

        new AlertDialog.Builder(getActivity()).setTitle("设置名称").setView(input).setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newName = input.getText().toString().trim();
                        if (!CommonUtils.isEqual(newName, profileName)) {
                            progressHandler.showProgress("设置中...");

                            JSONObject data = new JSONObject();
                            try {
                                data.put("nickname", newName);
                                data.put("name", newName);
                            } catch (Exception e) {
                                return;
                            }

                            HttpApi.modifyUser(contact.getContactId(), data, new HttpApi.JsonCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // The contact fields, database save and refresh run on the
                                    // main thread, while the progress message is sent from the
                                    // callback directly.
                                    ThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            contact.setProfileName(newName);
                                            contact.setLocalName(newName);
                                            PhoneCallDatabase.getInstance().updateContact(contact);

                                            refreshViews();
                                        }
                                    });
                                    progressHandler.sendMessage(10001, null);
                                }

                                @Override
                                public void onFailure(int statusCode, JSONObject response) {
                                    // On failure the contact is left unchanged and the progress is
                                    // replaced by a retry message.
                                    progressHandler.dismissProgressWithMessage("设置名称失败，请重试");
                                }
                            });
                        }
                    }
                }).show();
    }

    /**
     * Nothing is shown when the contact has no displayable number. Otherwise the number is stored
     * for the dial button, the window is dimmed and the popup is anchored at the bottom.
     */
    final void showPhonePopup() {
        this.phoneNumber = contact.getPhoneNumberForDisplay(true);

        if (phoneNumber == null || phoneNumber.length() == 0) {
            return;
        }

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);

        popupTitle.setText(phoneNumber);
        popupWindow.showAtLocation(popupTitle, Gravity.BOTTOM, 0, 0);
    }

}
