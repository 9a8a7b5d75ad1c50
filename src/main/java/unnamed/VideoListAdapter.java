/*
 * Lists conference history items in the meeting_videolist_item layout, titling each row by its
 * position, as 视频1, 视频2 and so on, rather than by the item's content. Rows are inflated through
 * the context cast to Activity, so the context passed in must be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class VideoListAdapter extends ArrayAdapter<ConfHistories.ConfHistoryItem> {
	private final class VideoViewHolder {
		TextView titleView;
		ImageView thumbView;
	}
	
	private Context context;
	
	private int layoutResId;
	
	private List<ConfHistories.ConfHistoryItem> videos;
	
	public VideoListAdapter(Context context, List<ConfHistories.ConfHistoryItem> videos) {
		super(context, R.layout.meeting_videolist_item, videos);
		this.context = context;
		layoutResId = R.layout.meeting_videolist_item;
		// This is the same list passed to ArrayAdapter, so getCount follows it.
		this.videos = videos;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		VideoViewHolder viewHolder;
		View rowView = null;
		
		if (convertView == null) {
			rowView = ((Activity)context).getLayoutInflater().inflate(layoutResId, parent, false);
			
			viewHolder = new VideoViewHolder();
			viewHolder.titleView = (TextView)rowView.findViewById(R.id.tv_tittle);
			viewHolder.thumbView = (ImageView)rowView.findViewById(R.id.iv_thumb);
			
			rowView.setTag(viewHolder);
		} else {
			rowView = convertView;
			viewHolder = (VideoViewHolder)rowView.getTag();
		}
		
		videos.get(position);
		
		// Position is zero-based, so the first row is numbered 1.
		viewHolder.titleView.setText("视频" + (position + 1));
		
		return rowView;
	}
}
