package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;

import java.util.List;

/**
 * Members of an enterprise directory department, one row each (avatar, name; the check box is
 * for subclasses that select). The list is kept by reference.
 */
public class GroupContactAdapter extends BaseAdapter {

    /** The views of one row, kept as the row's tag. */
    public static class ViewHolder {
        public MemberInfo item;
        public ImageView avatarView;
        public TextView nameView;
        public CheckBox checkBox;
    }

    protected final Context context;
    protected final List<MemberInfo> items;

    public GroupContactAdapter(Context context, List<MemberInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MemberInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_member_row, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.member_row_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.member_row_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.member_row_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = getItem(position);
        holder.nameView.setText(holder.item.getName());
        Contact contact = findContact(holder.item);
        if (contact != null) {
            contact.showAvatar(false, holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.default_avatar);
        }
        bindRow(holder, contact);
        return convertView;
    }

    /** Called for every row after name and avatar are set; the contact may be null. */
    protected void bindRow(ViewHolder holder, Contact contact) {
        holder.checkBox.setVisibility(View.GONE);
    }

    /** The known contact of a member, or null (also for an id that is not a number). */
    protected static Contact findContact(MemberInfo member) {
        try {
            return Contact.findById(Long.parseLong(member.getId()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
