package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

final class AddressLsQueryRequest
    extends AbstractPgmRequest
{
    @Override
    public final String getName()
    {
        return "address.ls.query";
    }

    @Override
    public final String getPath()
    {
        return "/address/ls/query";
    }

    /**
     * Repeats the PGM category already returned by AbstractPgmRequest.
     */
    @Override
    public final RequestCategory getCategory()
    {
        return RequestCategory.PGM;
    }

    @Override
    public final ApiRequest.HttpMethod getMethod()
    {
        return ApiRequest.HttpMethod.POST;
    }

    AddressLsQueryRequest(String dn, String scope,
            Set<String> types, ResponseListener listener)
    {
        super(listener);
        this.dn = dn;
        this.scope = scope;
        this.types = types;
    }

    @SerializedName(value = "dn")
    private final String dn;

    @SerializedName(value = "scope")
    private final String scope;

    @SerializedName(value = "types")
    private final Set<String> types;

    @Override
    protected final boolean addParams(JsonObject info)
    {
        // Rejected only when all three are empty: any one of scope, dn or a non-empty types set is
        // enough. Because && short-circuits, a null types set throws only when scope and dn are
        // both empty.
        boolean emptyArgs = StringUtils.isEmpty(scope) && StringUtils.isEmpty(dn) && types.size() <= 0;
        if (!emptyArgs) {
            addDefaultParams(info);
            return true;
        }
        return false;
    }
}
