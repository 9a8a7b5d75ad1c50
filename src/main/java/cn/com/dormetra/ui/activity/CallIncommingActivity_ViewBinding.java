/*
 * Attaches CallIncommingActivity's views to its fields by id from the source view. Each of the
 * three buttons gets a debouncing listener that forwards to target.onClick. The button views are
 * kept so unbind can detach their listeners; unbind then nulls every bound field and the target.
 */
package cn.com.dormetra.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.dormetra.R;

public class CallIncommingActivity_ViewBinding<T extends CallIncommingActivity> implements Unbinder
{
	protected T target;

	private View audioAnswerView;

	private View videoAnswerView;

	private View hangupView;

	/**
	 * Each lookup uses ButterKnife's required-view helpers, so a missing id fails here with the
	 * field name from the description string.
	 */
	public CallIncommingActivity_ViewBinding(final T target, View source)
	{
		this.target = target;

		View view;
		target.tv_call_from = Utils.findRequiredViewAsType(source, R.id.tv_call_from, "field 'tv_call_from'", TextView.class);
		view = Utils.findRequiredView(source, R.id.call_audio_answer_btn, "field 'm_audioAnswerBtn' and method 'onClick'");
		target.m_audioAnswerBtn = Utils.castView(view, R.id.call_audio_answer_btn, "field 'm_audioAnswerBtn'", ImageButton.class);
		audioAnswerView = view;
		// DebouncingOnClickListener passes clicks to doClick, which forwards them to the
		// activity's shared onClick.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.call_video_answer_btn, "field 'm_videoAnswerBtn' and method 'onClick'");
		target.m_videoAnswerBtn = Utils.castView(view, R.id.call_video_answer_btn, "field 'm_videoAnswerBtn'", ImageButton.class);
		videoAnswerView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClick(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.call_hangup_btn, "field 'm_hangupBtn' and method 'onClick'");
		target.m_hangupBtn = Utils.castView(view, R.id.call_hangup_btn, "field 'm_hangupBtn'", ImageButton.class);
		hangupView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.onClick(p0);
			}
		});
		target.callIncomingBg = Utils.findRequiredViewAsType(source, R.id.call_incoming_bg, "field 'callIncomingBg'", ImageView.class);
		target.contactHead = Utils.findRequiredViewAsType(source, R.id.contact_head, "field 'contactHead'", ImageView.class);
	}

	@Override
	public void unbind()
	{
		T target = this.target;
		// The target is nulled at the end of unbind, so a second call throws
		// IllegalStateException.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}

		target.tv_call_from = null;
		target.m_audioAnswerBtn = null;
		target.m_videoAnswerBtn = null;
		target.m_hangupBtn = null;
		target.callIncomingBg = null;
		target.contactHead = null;

		// The listeners are cleared before the references are dropped, so the views stop calling
		// the unbound activity.
		audioAnswerView.setOnClickListener(null);
		audioAnswerView = null;

		videoAnswerView.setOnClickListener(null);
		videoAnswerView = null;

		hangupView.setOnClickListener(null);
		hangupView = null;

		this.target = null;
	}
}
