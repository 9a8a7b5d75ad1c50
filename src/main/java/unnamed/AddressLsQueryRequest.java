/*
 * Builds a POST request that lists addresses by dn, scope and types. The three serialized fields
 * form the JSON body, and addParams reports false when all three are empty. The withToken flag is
 * fixed at construction and is returned by isCacheable.
 */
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
     * Returns the same PGM category the base class already returns; final keeps any subclass from
     * changing it.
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
            Set<String> types, ResponseListener listener, boolean withToken)
    {
        super(listener);
        this.dn = dn;
        this.scope = scope;
        this.types = types;
        this.withToken = withToken;
    }

    /**
     * false for the district search, which runs before login. transient keeps it out of the body.
     */
    private final transient boolean withToken;

    /**
     * Without the token the dispatcher sends no Authorization header, as for the login requests.
     */
    @Override
    public final boolean isCacheable()
    {
        return withToken;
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
        // The request counts as empty only when all three are empty. For example, scope "", dn
        // null and an empty set give true, but one non-empty value, such as types {"x"}, is enough
        // to go on. types must not be null here, or size() throws.
        boolean emptyArgs = StringUtils.isEmpty(scope) && StringUtils.isEmpty(dn) && types.size() <= 0;
        if (!emptyArgs) {
            // Default parameters are added only for a non-empty request.
            addDefaultParams(info);
            return true;
        }
        return false;
    }
}
