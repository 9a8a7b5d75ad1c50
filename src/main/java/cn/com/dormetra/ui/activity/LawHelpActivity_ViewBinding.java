/*
 * Fills the @BindView fields of a LawHelpActivity from a root view and clears them again on
 * unbind.
 */
package cn.com.dormetra.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alibaba.mobileim.R;

public class LawHelpActivity_ViewBinding<T extends LawHelpActivity> implements Unbinder {
	protected T target;

	/**
	 * Each lookup finds a view by id under source and casts it to the field's type.
	 * findRequiredViewAsType throws if the view is absent or of another type.
	 */
	public LawHelpActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.imageRelativieLaout = Utils.findRequiredViewAsType(source, 2131558745, "field 'imageRelativieLaout'", RelativeLayout.class);
		target.imgViewPager = Utils.findRequiredViewAsType(source, 2131558746, "field 'imgViewPager'", ViewPager.class);
		target.seekBar = Utils.findRequiredViewAsType(source, 2131558749, "field 'seekBar'", SeekBar.class);
		target.seekBarTextView = Utils.findRequiredViewAsType(source, 2131558748, "field 'seekBarTextView'", TextView.class);
		target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
	}

	@Override public void unbind() {
		T target = this.target;
		// A second unbind fails here because the first call nulled target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.imageRelativieLaout = null;
		target.imgViewPager = null;
		target.seekBar = null;
		target.seekBarTextView = null;
		target.ivBack = null;

		// Dropping the reference marks this binding as spent.
		this.target = null;
	}
}
