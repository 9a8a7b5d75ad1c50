/*
 * Reloads NewContactRequestActivity's record list when the call-record cache reports a change. It
 * does this directly when already on the main thread, or otherwise through ContactsRefreshRunnable
 * posted with runOnUiThread, so the adapter is only touched on the UI thread.
 */
package cn.com.dormetra.ui.activity;

import unnamed.CommonUtils;
import unnamed.NotifyDispatcher;

final class ContactsChangeHandler implements NotifyDispatcher.ChangeListener {
    final NewContactRequestActivity activity;

    ContactsChangeHandler(NewContactRequestActivity newContactRequestActivity) {
        this.activity = newContactRequestActivity;
    }

    @Override
    public void onChanged(Object key, int which, Object[] attrsChange) {
        // Only change kinds 1, 2 and 3 trigger a reload; any other value is ignored.
        switch (which) {
            case 1:
            case 2:
            case 3:
                if (CommonUtils.isMainThread()) {
                    // loadContacts(false) adds new records to the shared list without sorting it
                    // again.
                    activity.contactAdapter.setContacts(activity.loadContacts(false));
                    return;
                } else {
                    activity.runOnUiThread(new ContactsRefreshRunnable(this));
                    return;
                }
            default:
                return;
        }
    }
}
