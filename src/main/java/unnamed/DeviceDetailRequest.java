/*
 * Requests device details for a collection of user ids, sent under the users key.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * 获取设备信息
 */
final class DeviceDetailRequest
    extends JsonRequest
{
    @Override
    public final String getName()
    {
        return "pgm.device.detail";
    }

    @Override
    public final String getPath()
    {
        return "/contact/device/detail";
    }

    DeviceDetailRequest(Collection<String> userIds, ResponseListener listener)
    {
        super(listener);

        this.userIds = userIds;
    }

    @SerializedName(value = "users")
    private final Collection<String> userIds;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // An empty collection returns false; a null one throws on size().
        if (userIds.size() <= 0) {
            return false;
        }

        addDefaultParams(info);
        return true;
    }
}
