/*
 * Implements UpdatePolicy as a daily throttle: the time of the last recorded update is kept in the
 * default SharedPreferences, and a check is due once more than the interval has passed since then.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class UpdateScheduler implements UpdatePolicy {
	private static final String mPatchCheckKey = "IM_HOTPATH_UPDATE_TIME"; // 补丁更新时间
	private Context context;
	private long intervalMillis;

	public UpdateScheduler(Context mContext) {
		this.context = mContext;
		// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
		this.intervalMillis = 24 * 60 * 60 * 1000L;
	}

	@Override
	public boolean isUpdateDue() {
		SharedPreferences checkPerfs = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key reads as 0, so a first run is due.
		long mLastTime = checkPerfs.getLong(mPatchCheckKey, 0);
		return System.currentTimeMillis() - mLastTime > this.intervalMillis;
	}

	@Override
	public void recordUpdateTime() {
		SharedPreferences mChecker = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mCheckerEditor = mChecker.edit();
		mCheckerEditor.putLong(mPatchCheckKey, System.currentTimeMillis());
		mCheckerEditor.commit();
	}
}
