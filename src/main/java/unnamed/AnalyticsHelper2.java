/*
 * Sends analytics events through AnalyticsHelper.onEvent, but only when the environment name is
 * "public", and installs app-wide default callbacks. Each event carries a fixed SystemVersion
 * entry plus at most one caller-supplied pair; initCallbacks replaces the static dialog listener
 * and the contact default-icon resolver.
 */
package unnamed;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.Contact;

import java.util.HashMap;

public final class AnalyticsHelper2 {
	public static final int defaultStyle = Contact.TYPE_PERSON;

	public static boolean isTestEnvironment() {
		return ServerEnvironment.getEnvironmentName().equals("dev")
				|| ServerEnvironment.getEnvironmentName().equals("test");
	}

	public static void trackEvent(String action) {
		trackEventWithParam(action, null, null);
	}

	public static void trackEventWithParam(String action, String paramName,
										   String paramValue) {
		if ("public".equals(ServerEnvironment.getEnvironmentName())){
			HashMap<String, String> params = new HashMap<>();
			params.put("SystemVersion", "Android手机");
			// A null paramName adds nothing; a name with a null value is still put, since HashMap
			// accepts null values.
			if (paramName != null) params.put(paramName, paramValue);
			AnalyticsHelper.onEvent(PhoneCallApplication.getTopActivity(), action, params);
		}
	}

	public static void initCallbacks() {
		BaseDialog.listener = new BaseDialog.DialogListener(){};
		cn.com.dormetra.phonecall.Contact.defaultIcons = new cn.com.dormetra.phonecall.Contact.IconResolver() {
			@Override
			public int mapStatusToResource(int resId) {
				return Contact.TYPE_PERSON == resId ?
						R.drawable.icon_default_user : R.drawable.icon_default_device;
			}
		};
	}
}
