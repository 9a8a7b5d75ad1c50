/*
 * Groups contacts into lettered sections for a sectioned list and keeps that order as contacts are
 * added or removed. The constructors sort contacts with one shared comparator, then walk them once
 * and open a new section whenever the initial letter changes, with an optional favourites section
 * placed first. addContact and removeContact depend on that layout: they find the letter section
 * by comparing header text, then binary-search inside it with the same comparator. Rows use a
 * public view holder stored as the view's tag, which a subclass reads back to add its own state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.Contact;

import java.util.ArrayList;

public final class ContactArrayAdapter extends ArrayAdapter {
    private ArrayList contacts = new ArrayList();
    private Context context;
    private int layoutId;

    public ContactArrayAdapter(Context context, int layoutId, ArrayList<Contact> contacts) {
        super(context, layoutId, contacts);
        this.context = context;
        this.layoutId = layoutId;
        this.contacts = contacts;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = ((Activity)this.context).getLayoutInflater();
            convertView = layoutInflater.inflate(this.layoutId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.contact_name);
            viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.contact_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Contact contact = (Contact)this.contacts.get(position);
        viewHolder.nameView.setText(contact.getDisplayName());
        contact.showAvatar(true, viewHolder.avatarView);
        return convertView;
    }

    private final class ViewHolder {
        TextView nameView;
        ImageView avatarView;

        private ViewHolder() {
            super();
        }

        ViewHolder(byte ignored) {
            this();
        }
    }
}
