/*
 * Defines three preset endpoint sets, for development, testing and production, and picks one by
 * the environment type from EnvironmentUtil. Each preset's constructor fills its address fields
 * with an https or http scheme depending on GlobalState.supported. Static helpers map the type to
 * a preset or a display label and build the base URL from the configured host.
 */
package unnamed;

public class ServerEnvironment {

	// 1. 开发环境
	public static ServerEnvironment devEnvironment = new DevEnvironment();
	public static final class DevEnvironment extends ServerEnvironment {

		public DevEnvironment() {
			// Read once, when this preset is built during ServerEnvironment's static
			// initialization; a later change to GlobalState.supported does not update these
			// fields.
			if (!GlobalState.supported){
				baseUrl = "http://203.0.113.10:8084";
				webUrl = "http://203.0.113.10:8084";
				fileUrl = "http://203.0.113.10:8084";
				host = "203.0.113.10:8084";
				ip = "203.0.113.10:8084";
				pgmUrl = "http://203.0.113.10:8084";
			}else {
				baseUrl = "https://203.0.113.10:8084";
				webUrl = "https://203.0.113.10:8084";
				fileUrl = "https://203.0.113.10:8084";
				host = "203.0.113.10:8084";
				ip = "203.0.113.10:8084";
				pgmUrl = "https://203.0.113.10:8084";
			}
		}
	}

	// 2. 测试环境
	public static ServerEnvironment testEnvironment = new TestEnvironment();

	public static final class TestEnvironment extends ServerEnvironment {

		public TestEnvironment() {
			if (!GlobalState.supported) {
				baseUrl = "http://203.0.113.20";
				fileUrl = "http://203.0.113.20";
				host = "203.0.113.20";
				ip = "203.0.113.20";
				pgmUrl = "http://203.0.113.20";
				if (GlobalState.enabled) {
					webUrl = "http://203.0.113.20";
				} else {
					webUrl = "http://203.0.113.20";
				}
			}else {
				baseUrl = "https://203.0.113.20";
				fileUrl = "https://203.0.113.20";
				host = "203.0.113.20";
				ip = "203.0.113.20";
				pgmUrl = "https://203.0.113.20";
				if (GlobalState.enabled) {
					webUrl = "https://203.0.113.20";
				} else {
					webUrl = "https://203.0.113.20";
				}
			}
		}
	}

	// 3. 正式环境
	public static ServerEnvironment publicEnvironment = new PublicEnvironment();
	public static final class PublicEnvironment extends ServerEnvironment {

		public PublicEnvironment() {
			if (!GlobalState.supported) {
				baseUrl = "http://203.0.113.20";
				webUrl = "http://203.0.113.20";
				fileUrl = "http://203.0.113.20";
				host = "203.0.113.20";
				ip = "203.0.113.20";
				pgmUrl = "http://203.0.113.20";
				if (GlobalState.enabled) {
					webUrl = "http://203.0.113.20";
				} else {
					webUrl = "http://203.0.113.20";
				}
			}else {
				baseUrl = "https://203.0.113.20";
				webUrl = "https://203.0.113.20";
				fileUrl = "https://203.0.113.20";
				host = "203.0.113.20";
				ip = "203.0.113.20";
				pgmUrl = "https://203.0.113.20";
				if (GlobalState.enabled) {
					webUrl = "https://203.0.113.20";
				} else {
					webUrl = "https://203.0.113.20";
				}
			}
		}
	}

	/**
	 * Set only by the preset constructors; host and ip carry no scheme, the URL fields do.
	 */
	String baseUrl;
	String webUrl;
	String fileUrl;
	String host;
	String ip;
	String pgmUrl;

	public static String getBaseUrl() {
		// 获得支持HTTPS协议下入口
		if (GlobalState.supported) {
			return "https://" + PreferenceStore.getServerHost();
		} else {
			return "http://" + PreferenceStore.getServerHost();
		}
	}

	public static ServerEnvironment getCurrentEnvironment() {
		ServerEnvironment env = ServerEnvironment.publicEnvironment;
		// A null type throws NullPointerException from the string switch; any unknown value falls
		// back to the production preset.
		switch (EnvironmentUtil.getEnvironmentType()) {
		case "dev":
			env = devEnvironment;
			break;
		case "test":
			env = testEnvironment;
			break;
		case "public":
			env = publicEnvironment;
			break;
		default:
			env = publicEnvironment;
			break;
		}
		return env;
	}

	/**
	 * Raw type string; AnalyticsHelper2 compares it with "dev", "test" and "public".
	 */
	public static String getEnvironmentName() {
		return EnvironmentUtil.getEnvironmentType();
	}

	public static String getEnvironmentLabel(String envName) {
		String label = "正式";
		// Unknown names keep the production label assigned above; a null name throws from the
		// switch.
		switch (envName) {
		case "dev":
			label = "开发";
			break;
		case "test":
			label = "测试";
			break;
		case "public":
			label = "正式";
			break;
		}
		return label;
	}
}
