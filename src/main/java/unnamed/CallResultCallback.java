/*
 * Finishes the request sent from a ContactListAdapter3 join button. On success it applies the
 * server reply to the contact, refreshes the list and posts message 10001 through the adapter's
 * helper. On failure it replaces the progress with a timeout message.
 */
package unnamed;

import cn.com.dormetra.phonecall.Contact;

import org.json.JSONObject;

final class CallResultCallback implements HttpApi.JsonCallback {
    final Contact contact;
    final ContactListAdapter3 adapter;
    CallResultCallback(ContactListAdapter3 a, Contact c)
    {
        this.adapter = a;
        this.contact = c;
    }
    
    @Override
    public void onSuccess(JSONObject json)
    {
        contact.handleAcceptResponse(json, null);
        adapter.notifyDataSetChanged();
        adapter.helper.sendMessage(10001, null);
    }

    @Override
    public void onFailure(int code, JSONObject json)
    {
        adapter.helper.dismissProgressWithMessageById(R.string.toast_progress_timeout);
    }
}
