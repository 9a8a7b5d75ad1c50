/*
 * Runnable posted on a successful device request; when run, it calls the static
 * ContactListFragment2.loadContacts.
 */
package cn.com.dormetra.ui.fragment;

final class ReloadRunnable implements Runnable {
    final LoadCallback loadCallback;

    ReloadRunnable(LoadCallback callback) {
        loadCallback = callback;
    }

    @Override
    public final void run() {
        ContactListFragment2.loadContacts();
    }
}
