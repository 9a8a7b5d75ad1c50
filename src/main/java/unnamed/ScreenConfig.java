package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.res.ConfigurationHelper;
import android.support.v4.view.ViewConfigurationCompat;
import android.view.ViewConfiguration;

/**
 * The Class ScreenConfig.
 * 用于存储跟屏幕相关的配置.
 */
public final class ScreenConfig {

	private Context context;

	/**
	 * 构造方法.用于工厂方法来实例化Config类.
	 * 
	 * @param mContext
	 *            the Application Context
	 * @return the config
	 */
	public static ScreenConfig create(final Context mContext) {
		return new ScreenConfig(mContext);
	}

	/**
	 * 跟工厂类方法做配合用的.
	 * 
	 * @param p_Context
	 *            the Application Context
	 */
	private ScreenConfig(Context p_Context) {
		context = p_Context;
	}

	/**
	 * 根据屏幕尺寸获取分级值(2到5, 屏幕越大值越大).
	 * 
	 * @return the screen size category
	 */
	public final int getScreenSizeCategory() {
		final Resources res = context.getResources();
		final int mLarPer = ConfigurationHelper.getScreenWidthDp(res);
		final int mNarPer = ConfigurationHelper.getScreenHeightDp(res);
		if (ConfigurationHelper.getSmallestScreenWidthDp(res) > SMALL_FIRST_THRESHOLD || mLarPer > SMALL_FIRST_THRESHOLD
				|| (mLarPer > SMALL_SECOND_THRESHOLD_LARGER && mNarPer > SMALL_SECOND_THRESHOLD_SHORTER)
				|| (mLarPer > SMALL_THIRD_THRESHOLD_LARGER && mNarPer > SMALL_THIRD_THRESHOLD_SHORTER)) {
			return 5;
		} else if (mLarPer >= NORMAL_FIRST_THRESHOLD_LARGER || (mLarPer > 640 && mNarPer > 480) || (mLarPer > 480 && mNarPer > 640)) {
			return 4;
		} else if (mLarPer >= 360) {
			return 3;
		} else {
			return 2;
		}
	}

	/**
	 * SDK版本>=19, 或设备没有实体菜单键时返回true.
	 * 
	 * @return the evaluation
	 */
	public final boolean needsOverflowButton() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ||
				!ViewConfigurationCompat.hasPermanentMenuKey(ViewConfiguration.get(context));
	}

	/**
	 * 获取屏幕Resolution的2分之1.
	 * 
	 * @return
	 */
	public final int getHalfScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels / 2;
	}

	/**
	 * 是否应该使用embed-in-the-action-bar tabs.
	 * 
	 * @return true如果是tabbed layouts是内嵌到the action bar.
	 *         flase如果tabs只能堆积起来.
	 */
	public final boolean shouldEmbedTabs() {
		return context.getResources().getBoolean(R.bool.abc_action_bar_embed_tabs);
	}

	/**
	 * 获取activity's action bar应有for的height.
	 * 
	 * @return Its height.
	 */
	public final int getActionBarHeight() {
		TypedArray mTyPeArray = context.obtainStyledAttributes(null,
				R.styleable.ActionBar, R.attr.actionBarStyle, 0);
		int mAcBahigh = mTyPeArray.getLayoutDimension(R.styleable.ActionBar_height, 0);
		final Resources res = context.getResources();
		if (!shouldEmbedTabs()) {
			mAcBahigh = Math
					.min(mAcBahigh, res
							.getDimensionPixelSize(R.dimen.abc_action_bar_stacked_max_height));
		}
		mTyPeArray.recycle();
		return mAcBahigh;
	}

	/**
	 * 指定目标系统就是4.0 (ICS)之前.
	 * 
	 * @return Targetting pre-ICS.
	 */
	public final boolean targetsLegacySdk() {
		return context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * 获取the maximum measured width for a tab in the <code>TabWidget</code>.
	 * 
	 * @return the Stacked tab max width
	 */
	public final int getStackedTabMaxWidth() {
		return context.getResources().getDimensionPixelSize(
				R.dimen.abc_action_bar_stacked_tab_max_width);
	}

	/**
	 * 最大分级的第一个阀值(dp).
	 */
	private static final int SMALL_FIRST_THRESHOLD = 600;

	/**
	 * 最大分级的第二个阀值较长边(dp).
	 */
	private static final int SMALL_SECOND_THRESHOLD_LARGER = 960;

	/**
	 * 最大分级的第二个阀值短尺寸(dp).
	 * 
	 * @see #SMALL_SECOND_THRESHOLD_LARGER
	 */
	private static final int SMALL_SECOND_THRESHOLD_SHORTER = 720;

	/**
	 * 最大分级的第3个阀值较长边(dp).
	 */
	private static final int SMALL_THIRD_THRESHOLD_LARGER = 720;

	/**
	 * 最大分级的第3个阀值短尺寸(dp).
	 */
	private static final int SMALL_THIRD_THRESHOLD_SHORTER = 960;

	/**
	 * 第二分级的宽度阀值(dp).
	 */
	private static final int NORMAL_FIRST_THRESHOLD_LARGER = 500;
}
