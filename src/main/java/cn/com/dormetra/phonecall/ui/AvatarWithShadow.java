/*
 * A LinearLayout that exposes setImageBitmap and setImageResource. On construction it reads the
 * first AvatarWithShadow styleable resource id and then recycles the attribute array.
 */
package cn.com.dormetra.phonecall.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dormetra.R;

public class AvatarWithShadow extends LinearLayout {
	private ImageView avatarView;

	public AvatarWithShadow(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AvatarWithShadow);
		a.getResourceId(0, 0);
		// The TypedArray comes from a shared pool, so it must not be read after recycle; the
		// resource id read above is not stored.
		a.recycle();

		avatarView = null;
	}

	public void setImageBitmap(Bitmap bitmap) {
	}

	public void setImageResource(int resource) {
	}
}
