/*
 * Holds the login access point address. applyLogin stores it in LoginKeys and points both the AP
 * address and the Pgm address at it.
 */
package unnamed;

import android.text.TextUtils;

public final class LoginHost {

    private static LoginHost instance;

    public static LoginHost getInstance() {
        if (instance == null) {
            instance = new LoginHost();
        }
        return instance;
    }

    static void applyLogin(String apAddress) {
        Logger.info("loginAP：", apAddress);
        Logger.info("PgmHost：", EnvironmentUtil.getInstance()
                .getPgmHost());
        // An empty address becomes null, so clearing and empty input store the same value.
        if (TextUtils.isEmpty(apAddress)) {
            apAddress = null;
        }
        LoginKeys.getInstance().apKey.set(apAddress);
        EnvironmentUtil.getInstance().setApAddress(apAddress);
        EnvironmentUtil.getInstance().setPgmAddress(apAddress);
    }

}
