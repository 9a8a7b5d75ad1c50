/*
 * The UI-thread half of ContactsChangeHandler: it reloads the activity's records unsorted and
 * hands that same list to the contact adapter.
 */
package cn.com.dormetra.ui.activity;

final class ContactsRefreshRunnable implements Runnable {
    final ContactsChangeHandler handler;

    ContactsRefreshRunnable(ContactsChangeHandler contactsChangeHandler) {
        this.handler = contactsChangeHandler;
    }

    @Override
    public void run() {
        handler.activity.contactAdapter.setContacts(handler.activity.loadContacts(false));
    }
}
