/*
 * Shows organisational units as tags in a RecyclerView, with the last tag styled differently from
 * the rest. The adapter is the click handler for every item view. Each bind stores the item's
 * position as the view's tag, and a click reads that tag back and passes it to an optional
 * listener.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class TagRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<OrgTree.OrgUnit> items;
    /**
     * While null, clicks are ignored.
     */
    private TagRecyclerAdapter.OnItemClickListener listener = null;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_tag, parent, false);
        TagRecyclerAdapter.ViewHolder vh = new TagRecyclerAdapter.ViewHolder(v);
        // The adapter handles clicks itself, so one handler serves every row and tells rows apart
        // by their tag.
        v.setOnClickListener(this);
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TagRecyclerAdapter.ViewHolder vh = (TagRecyclerAdapter.ViewHolder)holder;
        OrgTree.OrgUnit item = (OrgTree.OrgUnit)this.items.get(position);
        if(item != null) {
            vh.titleText.setText(item.getOu());
            // The last tag gets a fixed dark colour, no icon, and its size appended with no
            // separator; e.g. Sales with 12 shows "Sales12".
            if(position == this.getItemCount() - 1) {
                vh.titleText.setTextColor(Color.parseColor("#3D3D3D"));
                vh.iconView.setVisibility(View.GONE);
                vh.titleText.setText(item.getOu() + item.getSize());
            } else {
                // Other tags get back the defaults captured in the holder, because a recycled
                // holder may last have shown the final tag.
                vh.titleText.setTextColor(vh.defaultTextColors);
                vh.iconView.setVisibility(vh.defaultIconVisibility);
            }
        }

        // Rewritten on every bind, even for a null item, so a click reports the position this view
        // shows now.
        vh.view.setTag(Integer.valueOf(position));
    }

    public TagRecyclerAdapter(List<OrgTree.OrgUnit> infoList) {
        this.items = infoList;
    }

    @Override
    public final void onClick(View v) {
        if(this.listener != null) {
            // The listener gets the position from the most recent bind of the clicked view.
            this.listener.onItemClick(((Integer)v.getTag()).intValue());
        }
    }

    public final void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView titleText;
        ImageView iconView;
        ColorStateList defaultTextColors;
        int defaultIconVisibility;

        ViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            this.titleText = (TextView)itemView.findViewById(R.id.title);
            this.iconView = (ImageView)itemView.findViewById(R.id.delete);
            // Captured once, before any bind changes them, so the non-last tags can be restored to
            // the layout's own colour and icon visibility.
            this.defaultTextColors = this.titleText.getTextColors();
            this.defaultIconVisibility = this.iconView.getVisibility();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
