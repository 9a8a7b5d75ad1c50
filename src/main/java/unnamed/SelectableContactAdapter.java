/*
 * Adds a checkbox to each contact row, while a listener decides which contacts are checked and
 * which can be selected. The parent adapter builds the row, then this class shows the checkbox and
 * sets its state and enabled flag. Without a listener every row is enabled and unchecked.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.com.dormetra.phonecall.Contact;

import java.util.List;

import junit.framework.Assert;

public final class SelectableContactAdapter extends ContactSectionAdapter {
    SelectableContactAdapter.SelectionListener listener;

    public SelectableContactAdapter(Activity activity, List<Contact> contactList, List<Contact> favouriteList, SelectableContactAdapter.SelectionListener listener) {
        super(activity, contactList, favouriteList);
        this.listener = listener;
    }

    public SelectableContactAdapter(Activity activity, List<Contact> contactList, List<Contact> favouriteList, SelectableContactAdapter.SelectionListener listener, byte structType) {
        // structType is not forwarded; the constant 0 only selects the parent's compact
        // constructor.
        super(activity, contactList, favouriteList, (byte)0);
        this.listener = listener;
    }

    public SelectableContactAdapter(Activity activity, List<Contact> contactList, SelectableContactAdapter.SelectionListener listener) {
        super(activity, contactList);
        this.listener = listener;
    }

    @Override
    public final boolean isEnabled(int position) {
        Object item = this.getItem(position);
        // Items that are not contacts, such as section headers, stay enabled.
        if(!(item instanceof Contact)) {
            return true;
        } else {
            Contact c = (Contact)item;
            return this.listener != null?this.listener.isSelectable(c):true;
        }
    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        View view = super.getItemView(position, convertView, parent);
        Assert.assertNotNull(view);
        ContactSectionAdapter.ViewHolder holder = (ContactSectionAdapter.ViewHolder)view.getTag();
        holder.checkBox.setVisibility(View.VISIBLE);
        // A non-clickable checkbox leaves taps to the list row, so the mark changes only through
        // the listener's answer on the next bind.
        holder.checkBox.setClickable(false);
        CheckBox checkBox = holder.checkBox;
        boolean checked = false;
        Object item = this.getItem(position);
        if(item instanceof Contact) {
            Contact c = (Contact)item;
            if(this.listener != null) {
                checked = this.listener.isChecked(c);
            }
        }

        checkBox.setChecked(checked);
        holder.checkBox.setEnabled(this.isEnabled(position));
        // An unchecked, disabled box is made INVISIBLE, not GONE, so it keeps its space and the
        // names stay aligned; a checked but disabled box stays visible.
        if(!holder.checkBox.isChecked() && !holder.checkBox.isEnabled()) {
            holder.checkBox.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Asked again on every bind, so answers must reflect the current selection.
     */
    public interface SelectionListener {
        boolean isChecked(Contact contact);

        boolean isSelectable(Contact contact);
    }
}
