/*
 * Binds a list of LawyerDirectory.LawFirm entries to rows of an Android list view. getCount and
 * getItem read straight from the list given at construction. getView inflates a row only when no
 * recycled view is offered, and keeps the row's four TextViews in a ViewHolder stored as the
 * view's tag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public final class ContactListAdapter extends IndexedAdapter
{
  private Context context;

  private LayoutInflater inflater = null;

  private List<LawyerDirectory.LawFirm> items;

  public ContactListAdapter(Context context, List<LawyerDirectory.LawFirm> list)
  {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    // The list reference is stored as given, so later changes to it appear only after the adapter
    // is told its data changed.
    this.items = list;
  }

  private LawyerDirectory.LawFirm getItemAt(int position)
  {
    return this.items.get(position);
  }

  @Override
  public final int getCount()
  {
    return this.items.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return getItemAt(position);
  }

  @Override
  public final long getItemId(int position)
  {
    // The id is the position itself, so an item's id changes if the list is reordered.
    return position;
  }

  @Override
  public final int getViewTypeCount()
  {
    return 5;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    LawyerDirectory.LawFirm firm = getItemAt(position);
    ViewHolder holder;
    if (convertView == null)
    {
      holder = new ViewHolder();
      // findViewById runs only here, once per newly inflated row, and the later binds reuse the
      // holder.
      convertView = this.inflater.inflate(2130903227, parent, false);
      holder.nameView = ((TextView)convertView.findViewById(2131558571));
      holder.subtitleView = ((TextView)convertView.findViewById(2131558575));
      holder.statusView = ((TextView)convertView.findViewById(2131558544));
      holder.timeView = ((TextView)convertView.findViewById(2131558583));
      convertView.setTag(holder);
    }
    else
    {
      // A recycled view must be one this adapter inflated, because its tag is cast to ViewHolder.
      holder = (ViewHolder)convertView.getTag();
    }
    // With a null entry the recycled row keeps the texts from its previous item.
    if (firm != null)
    {
      holder.nameView.setText(firm.getName());
      // TextUtils.isEmpty is true for both null and an empty string, so a missing count shows "0"
      // instead of a blank field.
      holder.subtitleView.setText(TextUtils.isEmpty(firm.getCount()) ? "0" : firm.getCount());
      holder.statusView.setText(firm.getOfficeTel());
      holder.timeView.setText(firm.getAddress());
    }
    return convertView;
  }

  final class ViewHolder
  {
    TextView nameView;
    TextView statusView;
    TextView subtitleView;
    TextView timeView;
  }
}
