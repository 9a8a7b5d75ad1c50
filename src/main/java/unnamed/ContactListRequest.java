/*
 * Request for the contact list of one id; the flag field is always null.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class ContactListRequest
    extends JsonRequest
{
    @Override
    public final String getName()
    {
        return "pgm.contact.list";
    }

    @Override
    public final String getPath()
    {
        return "/contact/v2/list/contacts";
    }

    ContactListRequest(String id, ResponseListener listener)
    {
        super(listener);

        this.id = id;
        // flag is always set to null here, whatever the caller does.
        this.flag = null;
    }

    @SerializedName(value = "id")
    private final String id;

    @SerializedName(value = "flag")
    private final String flag;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // A null or empty id stops the request with false.
        if (StringUtils.isEmpty(id)) {
            return false;
        }

        addDefaultParams(info);
        return true;
    }
}
