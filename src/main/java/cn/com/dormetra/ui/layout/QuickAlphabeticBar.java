/*
 * Vertical index bar that draws a list of letters and reports the letter under the finger while
 * touched. Drawing and touch share getItemHeight and getTextBaseline, so a y coordinate maps back
 * to the row it was drawn in. selectedIndex links the two, and setDefaultChoose clears it when the
 * touch ends.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.DisplayUtils;

public class QuickAlphabeticBar extends View {
	public static final String[] LETTERS = new String[] { "↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * Per-instance mutable copy; it sets the drawn rows, while row height uses the larger of its
	 * size and LETTERS.length.
	 */
	public ArrayList<String> letters = new ArrayList<String>(Arrays.asList(LETTERS));
	private TextView hintView;

	public static interface LetterChangeListener {
		void onLetterChanged(String letter);
	}

	private LetterChangeListener letterListener;
	private int selectedIndex = -1;
	private Paint paint = new Paint();

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView hintView) {
		this.hintView = hintView;
	}

	private int getItemHeight() {
		// One spare row is added: a 600 px bar with 29 letters gets 600 / 30 = 20 px rows.
		return getHeight() / (Math.max(LETTERS.length, letters.size()) + 1);
	}

	private int getTextBaseline(boolean isTouch) {
		float baseline;
		int itemHeight = getItemHeight();
		// Centers the letter block: (600 - 20 * 29) / 2 = 10 px from the top in that example.
		baseline = (getHeight() - itemHeight * letters.size()) / 2f;
		if (!isTouch) {
			// Drawing subtracts the negative font top so the first glyph's top lands on the
			// offset; touch mapping uses the raw offset.
			baseline -= paint.getFontMetrics().top;
		}
		return (int) baseline;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int itemHeight = getItemHeight();
		paint.setTextSize(DisplayUtils.dipToPx(10.0F));
		int baseLine = getTextBaseline(false);

		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(Color.parseColor("#ADB3BC"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(DisplayUtils.dipToPx(10.0F));
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = (width / 2) - paint.measureText(letters.get(i)) / 2;
			float yPos = baseLine + itemHeight * i;
			canvas.drawText(letters.get(i), xPos, yPos, paint);
			// reset clears all paint settings, so the selected color and bold do not carry into
			// the next letter.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = selectedIndex;
		final LetterChangeListener listener = letterListener;
		final int itemHeight = getItemHeight();
		// With a 10 px offset and 20 px rows, y = 75 gives 3, the "B" row; the cast truncates
		// toward zero, so y = 5 also gives 0.
		final int choose = (int) ((y - getTextBaseline(true)) / itemHeight);

		switch (action) {
		// Only ACTION_UP and ACTION_CANCEL reset. Every other action, including down and move, is
		// handled as touching.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setDefaultChoose();
			break;

		default:
			setBackgroundResource(R.drawable.quick_letter_background);
			// Out-of-range rows are ignored and keep the previous selection.
			if (oldChoose != choose) {
				if (choose >= 0 && choose < letters.size()) {
					if (listener != null) {
						listener.onLetterChanged(letters.get(choose));
					}
					if (hintView != null) {
						hintView.setText(letters.get(choose));
						hintView.setVisibility(View.VISIBLE);
					}
					selectedIndex = choose;
					invalidate();
				}
			}
			break;
		}
		// Returning true without calling super consumes every event, so onTouchEvent and touch
		// listeners never see them.
		return true;
	}

	/**
	 * 向外公开的方法
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(LetterChangeListener onTouchingLetterChangedListener) {
		this.letterListener = onTouchingLetterChangedListener;
	}

	/**
	 * 描述：设置为默认的状态
	 */
	public void setDefaultChoose() {
		setBackgroundColor(Color.TRANSPARENT);
		selectedIndex = -1;
		invalidate();
		if (hintView != null) {
			hintView.setVisibility(View.INVISIBLE);
		}
	}

}
