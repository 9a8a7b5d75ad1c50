/*
 * Request for pgm.address.query at /address/query, whose body carries scope, dn and types under
 * their serialized names.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

final class AddressQueryRequest
    extends AbstractPgmRequest
{
    @Override
    public final String getName()
    {
        return "pgm.address.query";
    }

    @Override
    public final String getPath()
    {
        return "/address/query";
    }

    AddressQueryRequest(String scope, String dn, Set<String> types, ResponseListener listener)
    {
        super(listener);
        this.scope = scope;
        this.dn = dn;
        this.types = types;

    }

    @SerializedName(value = "scope")
    private final String scope;

    @SerializedName(value = "dn")
    private final String dn;

    @SerializedName(value = "types")
    private final Set<String> types;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // As in AddressLsQueryRequest, false results only when scope and dn are empty and the
        // types set is empty; types must not be null.
        boolean emptyArgs = StringUtils.isEmpty(scope) && StringUtils.isEmpty(dn) && types.size() <= 0;
        if (!emptyArgs) {
            addDefaultParams(info);
            return true;
        }
        return false;
    }
}
