package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.IdHolder;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ContactSectionAdapter extends SectionedAdapter<Contact> {
    /**
     * True only when the favourites section was added first; the letter searches then start at
     * section 1 so that header is never compared as a letter.
     */
    boolean hasFavoriteSection = false;
    Activity activity;
    boolean compact = false;
    private List<IdHolder> sections = new ArrayList();
    /**
     * Sorting, section building and both binary searches use this one comparator, so the order
     * inside each section matches what binarySearch expects.
     */
    ContactNameComparator comparator = new ContactNameComparator();

    public ContactSectionAdapter(Activity activity, List<Contact> contactList) {
        this.activity = activity;
        this.headerVisible = true;
        if (contactList.size() > 0) {
            Collections.sort(contactList, this.comparator);
        }

        // With this constructor every contact lands in one section under a single fixed header, in
        // comparator order.
        int gid = this.addHeader("我管理的会议终端");
        Iterator iterator = contactList.iterator();

        while(iterator.hasNext()) {
            Contact item = (Contact)iterator.next();
            this.addItem(gid, item);
        }

    }

    public ContactSectionAdapter(Activity activity, List<Contact> contactList, List<Contact> favouriteList, boolean showHeader) {
        this.activity = activity;
        this.headerVisible = showHeader;
        if (contactList.size() > 0) {
            // Outside the working mode named by this string resource, the contact found by this
            // fixed id is dropped before sorting; the caller's list is changed in place, as is the
            // sort below.
            if (!"mingxin".equals(this.activity.getResources().getString(R.string.working_mode))) {
                Contact gid = Contact.findByIdText("10010000153");
                if (gid != null) {
                    contactList.remove(gid);
                }
            }

            Collections.sort(contactList, this.comparator);
        }

        if (favouriteList != null && favouriteList.size() > 0) {
            Collections.sort(favouriteList, this.comparator);
        }

        int gid1;
        if (favouriteList != null && favouriteList.size() > 0) {
            this.hasFavoriteSection = true;
            gid1 = this.addHeader("★关注好友");
            Iterator itemHeader = favouriteList.iterator();

            while(itemHeader.hasNext()) {
                Contact c1 = (Contact)itemHeader.next();
                this.addItem(gid1, c1);
            }
        }

        // Because the list is sorted, contacts sharing an initial are adjacent, so each run gets
        // one header; e.g. initials A, A, B give header "A" with two contacts and "B" with one.
        // lastLetter starts at char 0, so the first nonzero initial opens a header.
        if (contactList != null && contactList.size() > 0) {
            char lastLetter = 0;
            gid1 = 0;
            Iterator contactIterator = contactList.iterator();

            while(contactIterator.hasNext()) {
                Contact c2 = (Contact)contactIterator.next();
                char letter = c2.getInitialLetter().charValue();
                if (letter != lastLetter) {
                    gid1 = this.addHeader(String.valueOf(letter));
                    lastLetter = letter;
                }

                this.addItem(gid1, c2);
            }
        }

    }

    public ContactSectionAdapter(Activity activity, List<Contact> contactList, List<Contact> favouriteList) {
        this(activity, contactList, favouriteList, true);
    }

    /**
     * The byte value is ignored; passing one only selects this overload, which turns on the
     * compact flag.
     */
    public ContactSectionAdapter(Activity activity, List<Contact> contactList, List<Contact> favouriteList, byte structType) {
        this(activity, contactList, favouriteList, true);
        this.compact = true;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        return this.getViewWithLayout(position, convertView, parent, R.layout.layout_contact_grid_cell);
    }

    public final View getViewWithLayout(int position, View convertView, ViewGroup parent, int layout) {
        Contact item = (Contact)this.getItem(position);
        ContactSectionAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ContactSectionAdapter.ViewHolder();
            convertView = LayoutInflater.from(this.activity).inflate(layout, parent, false);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.check);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.client_name);
            viewHolder.subtitleText = (TextView)convertView.findViewById(R.id.subtitle);
            viewHolder.timeText = (TextView)convertView.findViewById(R.id.time);
            viewHolder.avatar = (RoundImageView)convertView.findViewById(R.id.avatar);
            viewHolder.statusIcon = (ImageView)convertView.findViewById(R.id.option_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactSectionAdapter.ViewHolder)convertView.getTag();
        }

        // Every bind resets visibility and text because a recycled row still shows whatever
        // contact it held before.
        viewHolder.statusIcon.setVisibility(8);
        viewHolder.statusIcon.setVisibility(item.isGroup() ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setVisibility(View.GONE);
        viewHolder.timeText.setText("");
        viewHolder.nameText.setText(item.getDisplayName());
        viewHolder.avatar.setBadgeRadius(0.0F);
        // Rows in a section whose header equals this label show the contact's title instead of its
        // display name.
        String header = (String)this.getHeader(this.getGroupIndex(position));
        if ("通讯录".equals(header)) {
            viewHolder.nameText.setText(item.getTitle());
        }

        item.showAvatar(false, viewHolder.avatar);
        return convertView;
    }

    /**
     * Finds the first header at or after the contact's letter. Example: with headers A and C,
     * adding a B contact stops at C; B differs from C, so a "B" header is inserted at that index
     * and the contact becomes its only item.
     */
    public final void addContact(Contact c) {
        String letter = String.valueOf(c.getInitialLetter().charValue());

        int index;
        for(index = this.hasFavoriteSection ? 1 : 0; index < this.getGroupCount(); ++index) {
            if (letter.compareToIgnoreCase((String)this.getHeader(index)) <= 0) {
                break;
            }
        }

        if (index >= this.getGroupCount() || letter.compareToIgnoreCase((String)this.getHeader(index)) != 0) {
            this.insertHeader(index, letter);
        }

        // binarySearch returns -(insertion point) - 1 when the contact is absent, so -position - 1
        // gives the slot; a non-negative result means an equal contact is already there and
        // nothing is inserted.
        Contact[] contactList = this.getGroup(index).toArray(new Contact[0]);
        int position = Arrays.binarySearch(contactList, 0, contactList.length, c, this.comparator);
        if (position < 0) {
            this.insertItem(index, -position - 1, c);
        }

        this.notifyDataSetChanged();
    }

    public final void removeContact(Contact c) {
        String letter = String.valueOf(c.getInitialLetter().charValue());

        // Headers are in ascending letter order, so the scan stops at the first header that sorts
        // after the contact's letter.
        for(int index = this.hasFavoriteSection ? 1 : 0; index < this.getGroupCount(); ++index) {
            int val = letter.compareToIgnoreCase((String)this.getHeader(index));
            if (val <= 0) {
                if (val < 0) {
                    break;
                }

                Contact[] contactList = this.getGroup(index).toArray(new Contact[0]);
                int position = Arrays.binarySearch(contactList, 0, contactList.length, c, this.comparator);
                if (position >= 0) {
                    this.removeItem(index, position);
                    // A section left empty is dropped so no bare letter header remains.
                    if (this.getGroupSize(index) == 0) {
                        this.removeGroup(index);
                    }

                    this.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Fields are public so SelectableContactAdapter can read the holder back from a row's tag.
     */
    public static final class ViewHolder {
        public CheckBox checkBox;
        public TextView nameText;
        public TextView subtitleText;
        public TextView timeText;
        public RoundImageView avatar;
        public ImageView statusIcon;
    }
}
