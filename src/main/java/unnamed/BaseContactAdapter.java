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
import cn.com.dormetra.phonecall.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of groups, one row each (avatar, name, badge, check box). Subclasses choose the groups in
 * loadData; reload reads them again.
 */
public class BaseContactAdapter<T extends Group> extends BaseAdapter {

    /** The views of one row, kept as the row's tag. */
    public static class ContactViewHolder<T extends Group> {
        public T item;
        public int position;
        public View view;
        public ImageView avatarView;
        public TextView nameView;
        public View badgeView;
        public CheckBox checkBox;
    }

    protected final Context context;
    protected List<T> items = new ArrayList<T>();
    private final boolean sortByName;

    public BaseContactAdapter(Context context) {
        this(context, true);
    }

    public BaseContactAdapter(Context context, boolean sortByName) {
        this.context = context;
        this.sortByName = sortByName;
        reload();
    }

    /** Fills items; by default with every group that is not dismissed. */
    @SuppressWarnings("unchecked")
    public void loadData() {
        items = new ArrayList<T>((java.util.Collection<T>) Group.getVisibleGroups());
    }

    @SuppressWarnings("unchecked")
    public final void reload() {
        loadData();
        if (sortByName) {
            Collections.sort(items, new ChatGroupComparator());
        }
        notifyDataSetChanged();
    }

    /** A dismissed group is left out of lists built row by row. */
    public boolean isHidden(int position) {
        return getItem(position).isDismissed();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @SuppressWarnings("unchecked")
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder<T> holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group_row, parent, false);
            holder = new ContactViewHolder<T>();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.group_row_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_row_name);
            holder.badgeView = convertView.findViewById(R.id.group_row_badge);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.group_row_check);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder<T>) convertView.getTag();
        }
        holder.view = convertView;
        holder.position = position;
        holder.item = getItem(position);
        holder.nameView.setText(holder.item.getDisplayName());
        holder.badgeView.setVisibility(View.GONE);
        return convertView;
    }
}
