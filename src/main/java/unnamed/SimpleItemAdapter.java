/*
 * Lists cities and marks one as selected by comparing the selection with each city's own index,
 * not its list position. The marked city's label is shown disabled, and all others are enabled.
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

public final class SimpleItemAdapter extends BaseAdapter {
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    private List<City> items = new ArrayList<>();
    private Context context;

    @Override
    public final Object getItem(int position) {
        return this.getItemAt(position);
    }

    public SimpleItemAdapter(List<City> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Only stores the value; rows pick it up the next time they are bound.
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

    private City getItemAt(int position) {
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

        City item = this.getItemAt(position);
        if (item != null) {
            viewHolder.nameView.setText(item.getCityName());
            // With selection 5, only the city whose getIndex() is 5 gets a disabled label; with
            // -1, every label is enabled.
            boolean enabled = !(this.selectedPosition == -1 || this.getItemAt(position).getIndex() != this.selectedPosition);
            viewHolder.nameView.setEnabled(!enabled);
        } else {
            // A null entry clears the text and re-enables the label, so a recycled row does not
            // keep the previous city's marking.
            viewHolder.nameView.setText("");
            viewHolder.nameView.setEnabled(true);
        }

        return convertView;
    }

    final class ViewHolder {
        TextView nameView;

        ViewHolder() {
            super();
        }
    }
}
