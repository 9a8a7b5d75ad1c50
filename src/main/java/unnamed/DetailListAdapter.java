/*
 * Binds a list of LawyerDirectory.Lawyer entries to list rows. It works like the firm list
 * adapter: the stored list supplies count and items, and getView recycles rows through a
 * ViewHolder tag. Each row shows the lawyer's name, gender, mobile number and skill field.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public final class DetailListAdapter extends IndexedAdapter
{
  private Context context;

  private LayoutInflater inflater = null;

  private List<LawyerDirectory.Lawyer> items;

  public DetailListAdapter(Context context, List<LawyerDirectory.Lawyer> list)
  {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    // The list is kept by reference, not copied.
    this.items = list;
  }

  private LawyerDirectory.Lawyer getItemAt(int position)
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
    // Ids equal positions, so they are not stable across list edits.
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
    LawyerDirectory.Lawyer lawyer = getItemAt(position);
    ViewHolder holder;
    if (convertView == null)
    {
      holder = new ViewHolder();
      // Inflating with attachToRoot false lets the list view attach the row itself.
      convertView = this.inflater.inflate(2130903228, parent, false);
      holder.titleView = ((TextView)convertView.findViewById(2131559269));
      holder.detailView = ((TextView)convertView.findViewById(2131559270));
      holder.infoView = ((TextView)convertView.findViewById(2131558544));
      holder.timeView = ((TextView)convertView.findViewById(2131559275));
      convertView.setTag(holder);
    }
    else
    {
      // Only views created by this adapter carry a ViewHolder tag, so only those can be passed
      // back here.
      holder = (ViewHolder)convertView.getTag();
    }
    if (lawyer != null)
    {
      holder.titleView.setText(lawyer.getName());
      holder.detailView.setText(lawyer.getGender());
      holder.infoView.setText(lawyer.getMobile());
      holder.timeView.setText(lawyer.getSkillIn());
    }
    return convertView;
  }

  final class ViewHolder
  {
    TextView detailView;
    TextView infoView;
    TextView timeView;
    TextView titleView;
  }
}
