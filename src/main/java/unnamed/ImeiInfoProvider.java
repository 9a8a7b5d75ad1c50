/*
 * Supplies the device IMEI through an info provider named imei, reading it from the telephony
 * service.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

public final class ImeiInfoProvider extends AbstractInfoProvider {
    private Context context;

    public ImeiInfoProvider(Context context) {
        super("imei");
        this.context = context;
    }

    @Override
    public final String getDeviceId() {
        String imei = null;
        TelephonyManager telMgr = (TelephonyManager) this.context.getSystemService(
                Context.TELEPHONY_SERVICE);
        // Returns null when READ_PHONE_STATE is not granted or the telephony call throws; any
        // exception is swallowed.
        try {
            if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                imei = telMgr.getDeviceId();
            }
        } catch (Exception e) {
        }
        return imei;
    }
}
