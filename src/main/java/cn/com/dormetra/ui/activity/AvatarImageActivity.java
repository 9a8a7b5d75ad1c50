/*
 * Shows one contact's avatar full screen with the action bar hidden. The contact id comes from the
 * long contact extra, with -1 used when the extra is missing. The screen finishes at once when
 * Contact.findById returns null, and otherwise finishes when the avatar is tapped.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;

public class AvatarImageActivity extends BaseActivity {

    private ImageView avatarView = null;
    private Contact contact = null;

    @Override
    public final int getLayoutId() {
        return R.layout.avatar_image_activity;
    }

    @Override
    public final void setupViews() {
        // super.setupViews runs first, so the status bar and back-stack setup still happen.
        super.setupViews();
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.hide();

        Intent intent = getIntent();
        long contactId = intent.getLongExtra("contact", -1L);
        contact = Contact.findById(contactId);
        if (contact == null) {
            finish();
        } else {
            avatarView = (ImageView) findViewById(R.id.avatar);
            contact.showAvatar(true, avatarView);

            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
