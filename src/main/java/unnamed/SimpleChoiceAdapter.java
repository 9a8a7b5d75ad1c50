/*
 * Lists districts and marks one as selected, where the selection is compared with each district's
 * own index, not with its list position. The marked district's label is shown disabled, and all
 * others are enabled.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SimpleChoiceAdapter extends BaseAdapter {
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    private List<District> items = new ArrayList<>();
    private Context context;

    @Override
    public final Object getItem(int position) {
        return this.getItemAt(position);
    }

    public SimpleChoiceAdapter(List<District> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Only stores the value; rows change when they are next bound, for example after
     * notifyDataSetChanged.
     */
    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows.
        return this.items == null ? 0 : this.items.size();
    }

    private District getItemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long)position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_choice, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        District item = this.getItemAt(position);
        // A null entry shows an empty label.
        viewHolder.nameView.setText(item == null ? "" : item.getDistrictName());
        // With selection 3, only the district whose getIndex() is 3 gets a disabled label; with
        // -1, or for a null entry, the label is enabled.
        boolean enabled = !(this.selectedPosition == -1 || item == null || item.getIndex() != this.selectedPosition);
        viewHolder.nameView.setEnabled(!enabled);
        return convertView;
    }

    final class ViewHolder {
        TextView nameView;

        ViewHolder() {
            super();
        }
    }
}
