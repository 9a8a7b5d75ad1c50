/*
 * Lists the devices for one id, which goes in the body under id.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class ListDevicesRequest
    extends JsonRequest
{
    @Override
    public final String getName()
    {
        return "pgm.contact.listDevices";
    }

    @Override
    public final String getPath()
    {
        return "/contact/list/devices";
    }

    ListDevicesRequest(String id, ResponseListener listener)
    {
        super(listener);

        this.id = id;
    }

    @SerializedName(value = "id")
    String id;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // A null or empty id returns false.
        if (StringUtils.isEmpty(id)) {
            return false;
        }

        addDefaultParams(info);
        return true;
    }
}
