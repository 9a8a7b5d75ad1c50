/*
 * Asks the upgrade service whether a newer build exists by sending app and device details in a GET
 * query, then parses the JSON reply into UpdateInfoFromServer. checkUpdate blocks on the network
 * call and returns null on an empty reply or on any exception.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import cn.com.dormetra.entity.UpdateInfoFromServer;

public final class UpdateChecker {
	private Context context = null;

	// ---------- constructor ----------
	public UpdateChecker(Context context) {
		this.context = context;
	}

	// ---------- public methods ----------
	public UpdateInfoFromServer checkUpdate() {
		UpdateInfoFromServer result = null;
		try {
			DeviceInfo deviceInfo = new DeviceInfo(this.context);

			String version = deviceInfo.getAppVersion();
			String apkName;

			// The internal-upgrade setting picks which apk name is reported.
			if (AppSettings.getInstance().internalUpgrade.isEnabled()) {
				apkName = this.context.getString(R.string.apkname_internal);
			} else {
				apkName = this.context.getString(R.string.apkname_external);
			}

			String sn = LoginKeys.getInstance().userKey.getValue();
			String osVersion = String.valueOf(Build.VERSION.SDK_INT);

			Logger.info(apkName, ":" + version);

			StringBuffer args = new StringBuffer();
			args.append("from=mobile");
			args.append("&customer=mx");
			args.append("&other=test");
			args.append("&sn=" + sn);
			args.append("&apkName=" + apkName);
			args.append("&version=" + version);
			args.append("&osVersion=" + osVersion);

			String url = EnvironmentUtil.getBaseUrl() + "/upgrade/cu/update";
			if (args.length() > 0) {
				url += "?" + args;
			}

			Logger.info(url);

			String response = HttpUtils.get(url);
			Logger.info(response);

			// A null or empty body leaves result null and nothing is parsed.
			if (response != null && response.length() > 0) {
				result = JsonHelper.fromJson(response,
						UpdateInfoFromServer.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("exception "+e.getMessage());
		}

		return result;
	}
}
