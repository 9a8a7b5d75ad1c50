/*
 * Presents a Contact as a ListItem by forwarding identity and name queries to it. A static weak
 * cache keeps at most one live wrapper per contact, so repeated wrap calls for the same contact
 * return the same object while it is still referenced.
 */
package cn.com.dormetra.phonecall;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import unnamed.ConferenceListener;
import unnamed.ListItem;
import unnamed.ThreadMode2;

public final class CallRecordItem implements ListItem {
    private CallRecordItem(Contact contact) {
        this.contact = contact;
    }

    /**
     * Returns null for a null contact. Otherwise it reuses the cached wrapper if that has not been
     * collected, or creates and caches a new one.
     */
    public static CallRecordItem wrap(Contact contact) {
        if (contact == null) {
            return null;
        }
        WeakReference<CallRecordItem> ref = cache.get(contact);
        CallRecordItem item = ref == null ? null : ref.get();
        if (item == null) {
            item = new CallRecordItem(contact);
            cache.put(contact, new WeakReference<>(item));
        }
        return item;
    }

    @Override
    public String toString() {
        return "*" + contact.toString();
    }

    @Override
    public long getId() {
        return contact.getContactId();
    }

    @Override
    public String getProfileName() {
        return contact.getProfileName();
    }

    @Override
    public String getDisplayName() {
        return contact.getDisplayName();
    }

    @Override
    public String getNameOrUnnamed() {
        return contact.getNameOrUnnamed(false);
    }

    @Override
    public boolean isSelf() {
        return contact.isSelf();
    }

    @Override
    public String getExtraInfo() {
        return contact.getExtraInfo();
    }

    @Override
    public void subscribe(ConferenceListener listener, ThreadMode2 mode, long period) {
    }

    @Override
    public void unsubscribe(ConferenceListener listener) {
    }

    Contact contact;

    /**
     * Values are held through WeakReference because each wrapper strongly references its contact;
     * a strong value would keep the weak key reachable, so the entry would never be cleared.
     */
    private final static WeakHashMap<Contact, WeakReference<CallRecordItem>> cache = new WeakHashMap<>();
}
