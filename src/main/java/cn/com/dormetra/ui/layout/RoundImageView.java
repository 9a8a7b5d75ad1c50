/*
 * Draws the image clipped to a rounded rectangle and can overlay a round badge with optional text.
 * draw composites the image through two offscreen layers, then paints the badge on top. The
 * badge's place and color come from BadgePosition and BadgeColor strategies, with static corner,
 * center, red and alternate instances.
 */
package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.CommonUtils;

public class RoundImageView extends ImageView {

	public static BadgePosition cornerPosition = new BadgePosition() {
		@Override
		public float getBadgeX(RoundImageView view) {
			// Right of center by twice the radius, capped inside the right edge: width 100 and
			// radius 10 give min(70, 89) = 70, radius 30 gives min(110, 69) = 69.
			return Math.min(view.getWidth() * 0.5f + view.badgeRadius * 2,
					view.getWidth() - view.badgeRadius - 1);
		}

		@Override
		public float getBadgeY(RoundImageView view) {
			return view.getHeight() * 0.25f;
		}
	};
	public static BadgePosition centerPosition = new BadgePosition() {
		@Override
		public float getBadgeX(RoundImageView view) {
			// Integer division, so odd sizes round down.
			return view.getWidth() / 2;
		}

		@Override
		public float getBadgeY(RoundImageView view) {
			return view.getHeight() / 2;
		}
	};
	public static BadgeColor redColor = new BadgeColor() {
		@Override
		public int getColor() {
			return Color.RED;
		}
	};
	public static BadgeColor altColor = new BadgeColor() {
		@Override
		public int getColor() {
			return 0xffef6363;
		}
	};

	private final RectF bounds = new RectF();
	/**
	 * Given in dp; initPaints passes it through setRectRadius, which stores pixels: 6 at density 2
	 * becomes 12.
	 */
	private float rectRadius = 6;
	private final Paint maskPaint = new Paint();
	private final Paint fillPaint = new Paint();

	private float badgeRadius = 0;
	private String badgeText = "";
	private final Paint badgeTextPaint = new Paint();
	private BadgePosition badgePosition = cornerPosition;
	private BadgeColor badgeColor = redColor;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();

	}

	public RoundImageView(Context context) {
		super(context);
		initPaints();
	}

	private void initPaints() {
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.WHITE);
		setRectRadius(rectRadius);
		badgeTextPaint.setAntiAlias(true);
		badgeTextPaint.setTextAlign(Paint.Align.CENTER);
		float scaledDensity = getResources().getDisplayMetrics().density;
		badgeTextPaint.setTextSize(10 * scaledDensity);
	}

	public void setRectRadius(float rectRadius) {
		this.rectRadius = rectRadius * getResources().getDisplayMetrics().density;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = getWidth();
		int height = getHeight();
		// Stays empty until the first layout, and draw uses it for both layers and the rounded
		// rectangle.
		bounds.set(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		// The outer layer gets the white rounded rectangle; the inner one uses SRC_IN, so on
		// restore the image keeps only pixels where that rectangle is opaque, which cuts the
		// corners. The two restores pop these layers in reverse order.
		canvas.saveLayer(bounds, fillPaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(bounds, rectRadius, rectRadius, fillPaint);
		canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.restore();
		canvas.restore();
		// Drawn after the layers are restored, so the badge is not clipped; the default radius of
		// 0 draws none.
		if (badgeRadius > 0) {
			float badgeX = badgePosition.getBadgeX(this);
			float badgeY = badgePosition.getBadgeY(this);
			// One paint serves both circle and text, so its color is set before each.
			badgeTextPaint.setColor(badgeColor.getColor());
			canvas.drawCircle(badgeX, badgeY, badgeRadius, badgeTextPaint);
			if (badgeText != null && badgeText.length() > 0) {
				badgeTextPaint.setColor(Color.WHITE);
				float textY = CommonUtils.centerTextBaseline(badgeTextPaint, badgeY, badgeY);
				canvas.drawText(badgeText, badgeX, textY, badgeTextPaint);
			}
		}
	}

	public void setBadgeRadius(float px) {
		// The argument is multiplied by display density, as in setRectRadius.
		this.badgeRadius = px * getResources().getDisplayMetrics().density;
		invalidate();
	}

	public void setBadgeText(String text) {
		this.badgeText = text;
		invalidate();
	}

	public interface BadgePosition {
		float getBadgeX(RoundImageView view);

		float getBadgeY(RoundImageView view);
	}

	public interface BadgeColor {
		int getColor();
	}

	public void setBadgePosition(BadgePosition position) {
		// No redraw is requested here, so the change shows on the next draw, as with
		// setBadgeColor.
		this.badgePosition = position;
	}

	public void setBadgeColor(BadgeColor color) {
		this.badgeColor = color;
	}
}
