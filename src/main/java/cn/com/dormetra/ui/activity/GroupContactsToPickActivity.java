/*
 * Reuses the group member list as a picker. Tapping a member returns its contact id under
 * "contact_id" with RESULT_OK and finishes, and the options menu is suppressed. The screen also
 * closes itself when the EventBus reports that the conference named by the "conferenceId" extra
 * has disconnected; onCreate registers with the bus and onDestroy unregisters.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import cn.com.dormetra.phonecall.Contact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ConferenceSession;

public class GroupContactsToPickActivity extends GroupContactsActivity {
    String conferenceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        conferenceId = getIntent().getStringExtra("conferenceId");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected final void openContactDetail(int position) {
        Object contactObj = listView.getItemAtPosition(position);
        Intent intent = new Intent();
        Contact contact = (Contact) contactObj;
        intent.putExtra("contact_id", contact.getContactId());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConferenceSession.ConferenceDisconnectedEvent event) {
        if (conferenceId.equals(event.getConferenceId())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
