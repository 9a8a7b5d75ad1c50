/*
 * Keeps a short-lived list of conference tips and draws each in one of three row layouts:
 * missed-call, alert or plain info. The constructor copies the initial tips and starts cleanupTask
 * on a Handler. Every second that task trims the list to the newest maxSize tips, drops tips shown
 * at least expireMillis ago and refreshes the view. It keeps reposting until stopCleanup removes
 * it; setTips replaces all tips and prunes at once.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.entity.ConfTips;

import java.util.ArrayList;
import java.util.List;

public final class ConfTipsAdapter extends BaseAdapter {
	final class TipViewHolder {
		TextView contentView;
	}
	
	private Context context;
	/**
	 * Age limit in milliseconds, checked against SystemClock.elapsedRealtime minus each tip's show
	 * time.
	 */
	private long expireMillis = 5000;
	private Handler handler = new Handler();
	/**
	 * Most tips kept; the oldest, at index 0, are removed first.
	 */
	private int maxSize = 5;
	private List<ConfTips> tips = new ArrayList<ConfTips>();
	private Runnable cleanupTask = new Runnable() {
		@Override
		public final void run() {
			cleanExpired();
			
			// Reposting itself is what makes the task repeat once a second.
			handler.postDelayed(this, 1000);
		}
	};
	
	public ConfTipsAdapter(Context context, List<ConfTips> initialTips) {
		this.context = context;
		
		tips.addAll(initialTips);
		
		handler.postDelayed(cleanupTask, 1000/* 1 second */);
	}
	
	public final void stopCleanup() {
		handler.removeCallbacks(cleanupTask);
	}
	
	@Override
	public final int getCount() {
		return tips.size();
	}
	
	@Override
	public final Object getItem(int position) {
		return tips.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public final int getItemViewType(int position) {
		if (position < tips.size()) {
			ConfTips tip = (ConfTips)getItem(position);
			
			// A missed-call tip takes type 0 even if it is also an alert; these numbers must match
			// the cases in getView.
			if (tip.isMissedCallTip())
				return 0;
			else if (tip.isAlert())
				return 1;
			else
				return 2;
		}
		
		return 999; /* position out of range */
	}
	
	@Override
	public final View getView(int position, View itemView, ViewGroup parent) {
		TipViewHolder holder;
		
		ConfTips tip = (ConfTips)getItem(position);
		
		int viewType = getItemViewType(position);
		
		if (itemView == null) {
			holder = new TipViewHolder();
			
			switch (viewType) {
			case 0:
				itemView = LayoutInflater.from(context).inflate(R.layout.conf_tip_missed_item, parent, false);
				break;
			case 1:
				itemView = LayoutInflater.from(context).inflate(R.layout.conf_tip_alert_item, parent, false);
				break;
			case 2:
				itemView = LayoutInflater.from(context).inflate(R.layout.conf_tip_info_item, parent, false);
				break;
			case 999:
				Logger.info("获取item时数组越界了");
				
				itemView = new View(context);
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				return itemView;
			}
			
			if (itemView != null) {
				holder.contentView = (TextView)itemView.findViewById(R.id.tip_content);
				itemView.setTag(holder);
			}
		} else
			holder = (TipViewHolder)itemView.getTag();
		
		holder.contentView.setText(tip.getContent());
		
		return itemView;
	}
	
	private void cleanExpired() {
		// Example with maxSize 5 and expireMillis 5000: seven tips lose the first two, then at now
		// 12000 a tip shown at 6500 is 5500 ms old and is removed.
		ThreadUtils.runOnMainThread(new Runnable() {
			@Override
			public final void run() {
				if (tips.size() != 0) {
					while (tips != null && tips.size() > maxSize)
						tips.remove(0);
					long now = SystemClock.elapsedRealtime();
					// Expired tips are gathered first and removed after the scan, since removing
					// inside the indexed loop would shift later tips and skip one.
					List<ConfTips> expired = new ArrayList<ConfTips>();
					for (int i = 0; i < getCount(); ++i) {
						ConfTips tip = tips.get(i);
						if (now - tip.getShowTime() >= expireMillis)
							expired.add(tip);
					}
					for (ConfTips item : expired) {
						if (tips.contains(item))
							tips.remove(item);
					}
					notifyDataSetChanged();
				}
			}
		});
	}
	
	public final void setTips(List<ConfTips> tips) {
		this.tips.clear();
		this.tips.addAll(tips);
		cleanExpired();
	}
}
