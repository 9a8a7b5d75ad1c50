package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import unnamed.ThreadUtils;

public class MxAnimationImageView extends ImageView {
	
	private int[] intervals;
	private int[] resources;
	private int frameIndex;
	private Timer timer;
	
	public MxAnimationImageView(Context context) {
		super(context);
	}

	public MxAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MxAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passing null for either array cancels the animation and hides the view. Both arrays must be
	 * the same length, and intervals[i] is the delay in milliseconds before moving past
	 * resources[i].
	 */
	public void setIntervalsAndResources(int[] intervals, int[] resources) {
		if (intervals == null || resources == null) {
			if (timer != null) {
				timer.cancel();
			}
			setVisibility(INVISIBLE);
			return;
		}
		setVisibility(VISIBLE);
		Assert.assertTrue(intervals.length == resources.length);
		this.intervals = intervals;
		this.resources = resources;
		if (timer != null) {
			timer.cancel();
		}
		// An empty pair leaves the view visible, with the timer stopped and the current image
		// unchanged.
		if (intervals.length == 0) {
			return;
		}
		frameIndex = 0;
		scheduleFrame();
	}

	private void scheduleFrame() {
		// Wrapping back to the first frame makes the animation loop until it is replaced or
		// cleared.
		if (frameIndex >= intervals.length) {
			frameIndex = 0;
		}
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				setImageResource(resources[frameIndex]);
			}
		});
		// release the previous timer's thread before starting the next one
		if (timer != null) {
			timer.cancel();
		}
		// Each frame gets a new timer thread, named after the runtime class.
		timer = new Timer(getClass().getSimpleName());
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				frameIndex++;
				scheduleFrame();
			}
		}, intervals[frameIndex]);
	}
}
