/*
 * Shows a list of mediation people, one row per person with name, sex, nation and age, reusing
 * rows through a holder kept in the view tag. The list is kept by reference, so edits to it appear
 * after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public final class DetailListAdapter2 extends BaseAdapter {
	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	final class DetailViewHolder {
		private TextView firstView;
		private TextView secondView;
		private TextView thirdView;
		private TextView fourthView;
		private View divider;
	}
	
	private List<MediationInfos.MediationPerson> items;
	private Context context;
	
	public DetailListAdapter2(Context context, List<MediationInfos.MediationPerson> items) {
		this.items = items;
		this.context = context;
	}
	
	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}
	
	private MediationInfos.MediationPerson getItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		DetailViewHolder holder;
		
		MediationInfos.MediationPerson item = getItemAt(position);
		
		if (view == null) {
			// Passing the parent with attachToRoot false lets the row take the parent's layout
			// params while the ListView adds the row itself.
			view = LayoutInflater.from(context).inflate(R.layout.mediation_interceding_item, parent, false);
			holder = new DetailViewHolder();
			holder.firstView = (TextView)view.findViewById(R.id.voice_name);
			holder.secondView = (TextView)view.findViewById(R.id.tv_sex);
			holder.thirdView = (TextView)view.findViewById(R.id.tv_nation);
			holder.fourthView = (TextView)view.findViewById(R.id.tv_age);
			holder.divider = view.findViewById(R.id.divider_);
			
			view.setTag(holder);
		} else
			holder = (DetailViewHolder)view.getTag();
		
		// Every field is set on each bind, so a recycled row shows no values from its previous
		// person.
		holder.firstView.setText(item.getName());
		holder.secondView.setText(item.getSex());
		holder.thirdView.setText(item.getNation());
		holder.fourthView.setText(item.getAge());
		
		return view;
	}
}
