/*
 * A directional touch pad that maps a press to one of five zones: up, down, left, right or a
 * center circle. It can play a sound and vibrate, and it sends the matching key code as a remote
 * payload to the contact set by setContactId. The pressed zone is shared between onTouchEvent and
 * onDraw, so onDraw draws the highlight for the current press. setRemoteConfigure must run before
 * touches arrive, because it supplies the vibrator, sound pool and mode. In PTZ mode the direction
 * codes change, and a center press posts a PtzPressEvent on the default EventBus instead of
 * sending a key.
 */
package cn.com.dormetra.phonecall.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.com.dormetra.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import unnamed.PreferenceStore;
import unnamed.PushChannel;
import unnamed.ServiceHolder;

public class ControlPanel extends FrameLayout {
	/**
	 * Zone codes: 0 before any touch, 1 up, 2 down, 3 left, 4 right, 5 center, -1 after release;
	 * only 1 to 5 draw a highlight.
	 */
	private int pressedArea;
	private Drawable leftDrawable, rightDrawable, upDrawable, downDrawable, centerDrawable;
	private int drawableWidth, drawableHeight;
	private float centerX, centerY;
	private float centerRadius;
	private RectF bounds;
	private Vibrator vibrator;
	private SoundPool soundPool;
	private int soundId;
	private long contactId;

	public enum ControlMode {
		SIMPLE, PTZ
	}

	/**
	 * Stays null until setRemoteConfigure runs; a null mode never equals PTZ, so it behaves like
	 * SIMPLE.
	 */
	private ControlMode mode;

	public ControlPanel(Context context) {
		this(context, null);
	}

	public ControlPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ControlPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pressedArea = 0;

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ControlPanelDrawable);
		// Styleable indices map as 0 up, 1 down, 2 left, 3 right, 4 center.
		leftDrawable = a.getDrawable(2);
		rightDrawable = a.getDrawable(3);
		upDrawable = a.getDrawable(0);
		downDrawable = a.getDrawable(1);
		centerDrawable = a.getDrawable(4);
		a.recycle();

		// recalculate place
		Drawable d = getResources().getDrawable(2130838797);
		// This drawable's intrinsic size defines the pad area used for hit testing and highlight
		// placement.
		drawableWidth = d.getIntrinsicWidth();
		drawableHeight = d.getIntrinsicHeight();

		// The division is integer before widening to float, so a width of 101 gives a radius of
		// 50; the same truncation applies to centerX and centerY.
		centerRadius = centerDrawable.getIntrinsicWidth() / 2;
		bounds = new RectF(0, 0, drawableWidth, drawableHeight);
		centerX = drawableWidth / 2;
		centerY = drawableHeight / 2;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// calculate pressed area
			float x, y;
			x = event.getX();
			y = event.getY();

			// A distance not more than the center radius counts as the center zone, including
			// points on the circle edge.
			if (Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY))
					- centerRadius < 0.000001) { // in center
			
				pressedArea = 5;
			} else {
				// The y difference is reversed because screen y grows downward, so the angle runs
				// counterclockwise from the right in the usual math sense; adding 360 and taking
				// mod 360 maps the -180..180 result into 0..359. A touch straight above the center
				// gives 90, which is up; straight below gives -90, then 270, which is down.
				int degree = (int) ((360 + Math.atan2(centerY - y, x - centerX) * 180 / Math.PI)) % 360;
				if (degree >= 45 && degree < 135)
					pressedArea = 1;
				else if (degree >= 135 && degree < 225)
					pressedArea = 3;
				else if (degree >= 225 && degree < 315)
					pressedArea = 2;
				else
					pressedArea = 4;
			}

			// Both preferences are read on every press; when one is on, the matching sound pool or
			// vibrator from setRemoteConfigure must be non-null.
			boolean remoteVibrateOn = PreferenceStore.isRemoteVibrateOn();
			boolean remoteVoiceOn = PreferenceStore.isRemoteVoiceOn();
			if (remoteVoiceOn)
				soundPool.play(soundId, 1, 1, 0, 0, 1);
			if (remoteVibrateOn)
				vibrator.vibrate(60);

			// send KEYCODE
			int keycode = -1;
			switch (pressedArea) {
			case 1:
				keycode = KeyEvent.KEYCODE_DPAD_UP;
				if (mode == ControlMode.PTZ)
					keycode = 135;
				break;
			case 2:
				keycode = KeyEvent.KEYCODE_DPAD_DOWN;
				if (mode == ControlMode.PTZ)
					keycode = 136;
				break;
			case 3:
				keycode = KeyEvent.KEYCODE_DPAD_LEFT;
				if (mode == ControlMode.PTZ)
					keycode = 137;
				break;
			case 4:
				keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
				if (mode == ControlMode.PTZ)
					keycode = 138;
				break;
			case 5:
				keycode = KeyEvent.KEYCODE_DPAD_CENTER;
				if (mode == ControlMode.PTZ) {
					keycode = -1;
					EventBus.getDefault().post(new PtzPressEvent());
				}
				break;
			}

			// Skips the send when no code was chosen, or when PTZ center reset it to -1.
			if (keycode > 0) {
				HashMap<String, String> data = new HashMap<>();
				data.put("keycode", String.valueOf(keycode));
				// The key code goes as a decimal string under "keycode", addressed to the stored
				// contactId (0 if setContactId was never called).
				ServiceHolder.getInstance().getStatusService().sendPayload(PushChannel.MessageType.MX_BOX_PHONE_REMOTE, contactId, data);
			}

			break;

		case MotionEvent.ACTION_UP:
			// Only release clears the highlight; moves and other actions keep the last zone.
			pressedArea = -1;
			break;
		}

		// Every event triggers a redraw, and returning true keeps the following events of the same
		// gesture coming to this view.
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// highlight the pressed area
		float top, left;
		// Each highlight is aligned to its edge of the pad and centered on the other axis; the
		// casts require all five drawables to be BitmapDrawables.
		switch (pressedArea) {
		case 1:
			// up
			top = 0;
			left = (bounds.width() - upDrawable.getIntrinsicWidth()) / 2;
			canvas.drawBitmap(((BitmapDrawable) upDrawable).getBitmap(), left, top, null);
			break;
		case 2:
			// down
			top = bounds.height() - downDrawable.getIntrinsicHeight();
			left = (bounds.width() - downDrawable.getIntrinsicWidth()) / 2;
			canvas.drawBitmap(((BitmapDrawable) downDrawable).getBitmap(), left, top, null);
			break;
		case 3:
			// left
			top = (bounds.height() - leftDrawable.getIntrinsicHeight()) / 2;
			left = 0;
			canvas.drawBitmap(((BitmapDrawable) leftDrawable).getBitmap(), left, top, null);
			break;
		case 4:
			// right
			top = (bounds.height() - rightDrawable.getIntrinsicHeight()) / 2;
			left = bounds.width() - rightDrawable.getIntrinsicWidth();
			canvas.drawBitmap(((BitmapDrawable) rightDrawable).getBitmap(), left, top, null);
			break;
		case 5:
			// center
			top = (bounds.height() - centerDrawable.getIntrinsicHeight()) / 2;
			left = (bounds.width() - centerDrawable.getIntrinsicWidth()) / 2;
			canvas.drawBitmap(((BitmapDrawable) centerDrawable).getBitmap(), left, top, null);
			break;
		default:
			// do nothing
			break;
		}
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public void setRemoteConfigure(Vibrator vibrator, SoundPool soundPool, int soundId, ControlMode mode) {
		this.vibrator = vibrator;
		this.soundPool = soundPool;
		this.soundId = soundId;
		this.mode = mode;
	}

	/**
	 * A non-static inner class, so each instance holds a reference to the panel that created it.
	 */
	public final class PtzPressEvent {
	}
}
