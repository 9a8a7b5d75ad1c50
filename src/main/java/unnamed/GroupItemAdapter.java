/*
 * Lists organisational units under one fixed section header, with each row labelled by the unit
 * name and its size in parentheses.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

public final class GroupItemAdapter extends SectionedAdapter<OrgTree.OrgUnit>{
    List<OrgTree.OrgUnit> items;
    LayoutInflater inflater;
    private ChatGroupComparator positionCache;

    public GroupItemAdapter(Context context, List<OrgTree.OrgUnit> sectionedList) {
        this.inflater = null;
        this.positionCache = new ChatGroupComparator();
        this.items = sectionedList;
        this.inflater = LayoutInflater.from(context);
        // A null or empty list leaves the adapter with no header and no rows.
        if(this.items != null && this.items.size() > 0) {
            int header = this.addHeader("部门");
            Iterator iterator = this.items.iterator();

            while(iterator.hasNext()) {
                OrgTree.OrgUnit node = (OrgTree.OrgUnit)iterator.next();
                this.addItem(header, node);
            }
        }

    }

    @Override
    public final int getViewTypeCount() {
        // Adds one type to what the base adapter reports, to match the two values below: 0 for
        // header rows and 1 for unit rows.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return this.isHeader(position)?0:1;
    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        OrgTree.OrgUnit item = (OrgTree.OrgUnit)this.getItem(position);
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_contact_department, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.left_department_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if(item != null) {
            // Example: a unit named Sales with size 12 shows "Sales(12)".
            viewHolder.titleView.setText(item.getOu() + "(" + item.getSize() + ")");
        }

        // Reassigned on every bind so the holder points at the row view that currently shows this
        // item.
        viewHolder.rootView = convertView;
        return convertView;
    }

    public static final class ViewHolder {
        public TextView titleView;
        public View rootView;
    }
}
