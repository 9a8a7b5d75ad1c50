/*
 * Shows an invitation to become a user of a box contact and lets the user accept it. initView
 * reads the box id, box name, inviter and direction from the launching intent, and closes the
 * screen with a toast when any required value is missing. It then fills in the name, avatar and
 * invite text, and shows either the user section or the reason section depending on direction.
 * bindListeners sets listeners on views that initView looked up, so it needs initView to have run
 * first. Accepting posts the binding to the server; on success it refreshes the box contact, posts
 * a local text message and opens the box's detail screen.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.Contact;

import java.util.Locale;

import org.json.JSONObject;

import unnamed.HttpApi;
import unnamed.ViewUtils;

public class ChatLogSetBoxUserActivity extends BaseActivity {
    @Override
    public final int getLayoutId() {
        return R.layout.activity_chatlog_set_box_user;
    }

    String boxName;
    long boxId;
    /**
     * True shows the ll_user section and hides ll_reason; false does the opposite.
     */
    boolean isDirectionSend;
    Contact inviter;

    private ImageView avatarView;
    private TextView nameView;
    private TextView inviteMessageView;
    private Button acceptButton;
    private Button refuseButton;

    @Override
    public final void initView() {
        super.initView();
        getActionBar().setTitle("邀请成为使用人");

        avatarView = (ImageView) findViewById(R.id.iv_photo);
        nameView = (TextView) findViewById(R.id.tv_name);
        inviteMessageView = (TextView) findViewById(R.id.tv_reason_invit);
        acceptButton = (Button) findViewById(R.id.btn_agree);
        refuseButton = (Button) findViewById(R.id.btn_refuse);

        Intent intent = getIntent();
        isDirectionSend = intent.getBooleanExtra("direction_send", false);
        // A missing extra yields -1, which initView treats as an expired invitation.
        boxId = intent.getLongExtra("boxid", -1);
        boxName = intent.getStringExtra("boxName") ;
        // With no inviter extra this looks up id -1; a null result ends the screen just below.
        inviter = Contact.findById(intent.getLongExtra("inviter", -1));
        // The return stops the rest of setup, so the lines below never dereference a null inviter
        // or box name.
        if (boxId == -1 || boxName == null || inviter == null) {
            ViewUtils.showToast("此邀请已过期");
            finish();
            return;
        }

        findViewById(R.id.ll_user).setVisibility(isDirectionSend ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_reason).setVisibility(isDirectionSend ? View.GONE : View.VISIBLE);

        // INVISIBLE rather than GONE, so the refuse button still takes its layout space and the
        // accept button keeps its position.
        refuseButton.setVisibility(View.INVISIBLE);

        nameView.setText(boxName);
        // The box may be unknown locally; then the avatar and accept button stay as the layout
        // defines them.
        Contact boxContact = Contact.findById(boxId);
        if (boxContact != null) {
            boxContact.showAvatar(false, avatarView);
            // If the user's own contact id is already among the box's users, the button is
            // disabled so no second accept can be sent from here.
            if (boxContact.getBoxUserIds().contains(Contact.self.getContactId())) {
                acceptButton.setText("您已接受成为使用人");
                acceptButton.setEnabled(false);
            }
        }

        // For an inviter named "A" and a box named "B", this gives "A邀请您成为B使用人".
        String message = String.format(Locale.getDefault(), "%s邀请您成为%s使用人",
                inviter.getDisplayName(), boxName);
        inviteMessageView.setText(message);
    }

    @Override
    public final void bindListeners(Activity activity) {
        super.bindListeners(activity);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChatLogSetBoxUserActivity activity = ChatLogSetBoxUserActivity.this;

                Intent intent = new Intent(activity, ContactDetailActivity.class);
                // Passes the box id, not the inviter id, so the detail screen shows the box.
                intent.putExtra("contact_id", activity.boxId);
                activity.startActivity(intent);
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                acceptInvitation();
            }
        });
    }

    final void acceptInvitation() {
        // Membership is checked again at click time, because it may have changed since initView;
        // the request is sent only when the box is unknown locally or does not yet list the user.
        Contact boxContact = Contact.findById(boxId);
        if (boxContact == null || !boxContact.getBoxUserIds().contains(Contact.self.getContactId())) {
            progressHandler.showProgress("操作中，请稍候...");
            HttpApi.acceptDeviceBind(boxId, new HttpApi.JsonCallback() {
                @Override
                public final void onSuccess(JSONObject response) {
                    // findOrCreate with the group type makes sure a local box contact exists after
                    // the server accepted, even if it was unknown before; the refresh then loads
                    // its details.
                    Contact boxContact = Contact.findOrCreate(boxId, Contact.TYPE_GROUP, false);
                    if (boxContact != null) {
                        boxContact.refreshFromServer(false, null);
                    }

                    progressHandler.hideProgress("您已成为使用人");
                    ChatMessage.createTextMessage(boxContact, "您已成为使用人");

                    Intent intent = new Intent(ChatLogSetBoxUserActivity.this, ContactDetailActivity.class);
                    intent.putExtra("contact_id", boxId);
                    ChatLogSetBoxUserActivity.this.startActivity(intent);

                    // Finishing after starting the detail screen means Back skips this invitation.
                    finish();
                }

                @Override
                public final void onFailure(int status, JSONObject response) {
                    progressHandler.hideProgress("操作失败，请重试");
                }
            });
        } else {
            acceptButton.setText("您已接受成为使用人");
        }
    }
}
