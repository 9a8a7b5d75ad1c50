/*
 * Reports the app's versionName from the package manager, reads it once and keeps it in a static
 * field. When the package lookup fails, the string "1.0" is returned and kept in that field
 * instead.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

@SuppressWarnings("WeakerAccess")
public final class AppVersion {
	/**
	 * Built when the class loads, so AppContext must already hold the application by then; the
	 * constructor reads it only once.
	 */
	@SuppressLint("StaticFieldLeak") private static AppVersion INSTANCE = new AppVersion();
	private static String cachedVersion = null;
	private final Application application;
	
	private AppVersion() {
		application = AppContext.getApplication();
	}
	
	public static String getVersionName() {
		if (cachedVersion == null) {
			PackageInfo packageInfo = INSTANCE.loadPackageInfo();
			cachedVersion = packageInfo != null ? packageInfo.versionName : "1.0";
		}
		return cachedVersion;
	}
	
	private PackageInfo loadPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
}
