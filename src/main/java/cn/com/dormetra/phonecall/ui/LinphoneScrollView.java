/*
 * A ScrollView that holds an optional PhoneUiListener set through setScrollViewListener. On each
 * scroll change it first lets ScrollView handle the change, then checks whether the view is back
 * at the top.
 */
package cn.com.dormetra.phonecall.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that holds an optional scroll listener.
 */
public class LinphoneScrollView extends ScrollView {
	private PhoneUiListener scrollViewListener = null;
	
	public LinphoneScrollView(Context context) {
		super(context);
	}

	public LinphoneScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinphoneScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(PhoneUiListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The condition reduces to: a listener is set, y is 0, and the measured height is above 0;
		// that branch only queries the measured height.
		if( (y < getMeasuredHeight() || scrollViewListener == null )
			&& y == 0 && scrollViewListener != null ){
			getMeasuredHeight();
		}
	}
}
