/*
 * Cycles the image through a list of drawable resources, showing each for its own delay, and hides
 * the view when the lists are cleared. setIntervalsAndResources stores the arrays and starts
 * scheduleFrame. scheduleFrame posts the current frame to the main thread, then arms a one-shot
 * Timer whose task advances the index and calls scheduleFrame again. All access to the timer and
 * index holds the view's monitor. Detaching from the window stops the cycle, and attaching resumes
 * it.
 */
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

	public synchronized void setIntervalsAndResources(int[] intervals, int[] resources) {
		if (intervals == null || resources == null) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			this.intervals = null;
			setVisibility(INVISIBLE);
			return;
		}
		setVisibility(VISIBLE);
		// Both arrays are read with the same index, so each interval pairs with the resource at
		// that position.
		Assert.assertTrue(intervals.length == resources.length);
		this.intervals = intervals;
		this.resources = resources;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Empty arrays leave the view visible with no timer, and onAttachedToWindow will not start
		// one either.
		if (intervals.length == 0) {
			return;
		}
		frameIndex = 0;
		scheduleFrame();
	}

	private void scheduleFrame() {
		// Wraps past the last frame: with intervals {100, 200} frame 0 shows, frame 1 follows
		// after 100 ms, then frame 0 again after 200 ms.
		if (frameIndex >= intervals.length) {
			frameIndex = 0;
		}
		final int resource = resources[frameIndex];
		ThreadUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				setImageResource(resource);
			}
		});
		// release the previous timer's thread before starting the next one
		if (timer != null) {
			timer.cancel();
		}
		final Timer current = new Timer(getClass().getSimpleName());
		timer = current;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				synchronized (MxAnimationImageView.this) {
					// A task from a timer that was since replaced or cancelled sees a different
					// field value and stops, so only the newest chain keeps running.
					if (timer != current) {
						return;
					}
					frameIndex++;
					scheduleFrame();
				}
			}
		}, intervals[frameIndex]);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		synchronized (this) {
			// Resumes from the stored frameIndex after a detach; a non-null timer means the cycle
			// is already running.
			if (timer == null && intervals != null && intervals.length > 0) {
				scheduleFrame();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (this) {
			if (timer != null) {
				timer.cancel();
				// intervals and resources are kept, so a later attach restarts the cycle.
				timer = null;
			}
		}
		super.onDetachedFromWindow();
	}
}
