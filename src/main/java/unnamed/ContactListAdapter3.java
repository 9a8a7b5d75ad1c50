/*
 * Shows CallRecord rows whose controls depend on the relation status of each record's device
 * contact. With no status or a removed peer, the row offers a call button that opens
 * ContactConfirmActivity. For a received request it shows a join button while pending; the button
 * starts progress on helper and sends HttpApi.addFriend with a CallResultCallback, which later
 * refreshes this adapter or dismisses the progress. Otherwise the row shows an accepted or pending
 * label. notifyDataSetChanged is overridden so a refresh from any thread reaches the list on the
 * UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.CallRecord;
import cn.com.dormetra.phonecall.CallStatus;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.activity.ContactConfirmActivity;
import cn.com.dormetra.ui.layout.RoundImageView;

import java.util.ArrayList;

public final class ContactListAdapter3 extends BaseAdapter
{
    private Activity activity;
    private ArrayList<CallRecord> contacts = null;
    private ListView listView;
    /**
     * Package-private because CallResultCallback reads it to post message 10001 or show the
     * timeout; it is bound to the activity given to the constructor.
     */
    ProgressHandler helper = null;

    public ContactListAdapter3(ListView listView, Activity activity, ArrayList<CallRecord> contacts)
    {
        this.activity = activity;
        this.contacts = contacts;
        this.listView = listView;
        helper = new ProgressHandler(this.activity, null);
    }

    /**
     * Stores the caller's list itself, not a copy, then redraws; getCount and getItem need it to
     * be non-null.
     */
    public final void setContacts(ArrayList<CallRecord> contacts)
    {
        this.contacts = contacts;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return contacts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.contactrecent_at_home_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.avatarView = (RoundImageView) convertView.findViewById(R.id.avatar);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
            holder.statusView = (TextView) convertView.findViewById(R.id.status_view);
            holder.joinButton = (Button) convertView.findViewById(R.id.join_button);
            holder.callButton = (Button) convertView.findViewById(R.id.call_button);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row's contact comes from the record's device, and that contact's relation decides
        // which branch below sets up the row.
        final CallRecord record = (CallRecord) getItem(position);
        final Contact contact = record.getDevice();
        contact.showAvatar(false, holder.avatarView);
        // Unread records get a badge radius of 6.0 on the avatar. Read ones get 0, which also
        // clears a badge left on a recycled row.
        holder.avatarView.setBadgeRadius(record.isRead() ? 0.0F : 6.0F);
        CallStatus status = contact.getRelation();

        if (status == null || status.isPeerRemoved())
        {
            holder.titleView.setText(contact.getDisplayName());
            holder.subtitleView.setText(record.getNote());
            holder.statusView.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so a recycled button always acts on this row's
            // contact.
            holder.callButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the contact id, type and profile name as extras, then finishes this
                    // activity, which removes it from the back stack.
                    Intent mediaIntent = new Intent(activity, ContactConfirmActivity.class);
                    long tmp = contact.getContactId();
                    mediaIntent.putExtra("contact_id", tmp);
                    mediaIntent.putExtra("contact_type", contact.getContactType());
                    mediaIntent.putExtra("contact_nickname", contact.getProfileName());
                    activity.startActivity(mediaIntent);
                    activity.finish();
                }

            });
        }
        else
        {
            if (status.isRecvRequest())
            {
                holder.titleView.setText(contact.getDisplayName());
                holder.subtitleView.setText(record.getNote());
                // Pending requests show the join button and hide the label; answered ones show the
                // label with the accepted or rejected text set below.
                holder.statusView.setVisibility(status.isPending() ? View.GONE : View.VISIBLE);
                holder.joinButton.setVisibility(status.isPending() ? View.VISIBLE : View.GONE);
                holder.callButton.setVisibility(View.GONE);

                if (status.isAccepted())
                {
                    holder.statusView.setText(R.string.status_accepted_long);
                }
                else if (status.isRejected())
                {
                    holder.statusView.setText(R.string.status_rejected_long);
                }

                holder.joinButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Progress is shown before the request. CallResultCallback then either
                        // refreshes the list on success or replaces the progress with a timeout
                        // message on failure.
                        helper.showProgressById(R.string.toast_progressing_);
                        HttpApi.addFriend(true, contact.getContactId(), contact.getContactType(), contact.getProfileName(), contact.getProfileName(), null, new CallResultCallback(ContactListAdapter3.this, contact));
                    }
                });
            }
            else
            {
                // Statuses that are not received requests show only a label: accepted text when
                // accepted, and pending text for every other state.
                if (status.isAccepted())
                {
                    holder.statusView.setText(R.string.status_accepted);
                }
                else
                {
                    holder.statusView.setText(R.string.status_pending);
                }
                holder.titleView.setText(contact.getDisplayName());
                holder.subtitleView.setText(record.getNote());
                holder.statusView.setVisibility(View.VISIBLE);
                holder.joinButton.setVisibility(View.GONE);
                holder.callButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Off the main thread the refresh is posted to the activity's UI thread; on the main
        // thread it runs at once.
        if (CommonUtils.isMainThread())
        {
            super.notifyDataSetChanged();
        }
        else
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The qualified super calls BaseAdapter's version directly, bypassing this
                    // override's thread check.
                    ContactListAdapter3.super.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Caches the six views found once per inflated row so rebinding skips findViewById.
     */
    static final class ViewHolder
    {
        TextView titleView;
        RoundImageView avatarView;
        TextView subtitleView;
        TextView statusView;
        Button joinButton;
        Button callButton;
    }
}
