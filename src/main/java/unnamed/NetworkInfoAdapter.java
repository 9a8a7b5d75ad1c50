/*
 * Lists name and value pairs from NetworkInfoItem objects, one freshly inflated row per item.
 * setItems must come before getCount, getView or refresh, because items starts null. refresh calls
 * getValue on each item and then posts notifyDataSetChanged to the main thread, so the rows read
 * getItemValue again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.entity.NetworkInfoItem;

import java.util.ArrayList;
import java.util.List;

public final class NetworkInfoAdapter extends BaseAdapter
{
	public final void setItems(List<NetworkInfoItem> items)
	{
		// Copies the list, so later changes to the caller's list are not seen.
		this.items = new ArrayList<NetworkInfoItem>(items);
	}
	
	private List<NetworkInfoItem> items;
	private LayoutInflater inflater;
	
	public NetworkInfoAdapter(Context context)
	{
		this.inflater = LayoutInflater.from(context);
	}
	
	public final void refresh()
	{
		for (NetworkInfoItem nii : items)
		{
			nii.getValue();
		}
		ThreadUtils.runOnMainThread(new Runnable()
		{
			@Override
			public void run()
			{
				NetworkInfoAdapter.this.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int id)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so each bind inflates a new row.
		View row = inflater.inflate(R.layout.networkinfo_item, parent, false);
		TextView nameText = (TextView)row.findViewById(R.id.item_name);
		TextView valueText = (TextView)row.findViewById(R.id.item_value);
		NetworkInfoItem nii=items.get(position);
		nameText.setText(nii.getItemName());
		valueText.setText(nii.getItemValue());
		return row;
	}
}
