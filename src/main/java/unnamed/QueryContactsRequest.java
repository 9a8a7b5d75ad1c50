/*
 * GET request for a user's contacts, with the uid carried in the path's query string.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

final class QueryContactsRequest
    extends AbstractPgmRequest
{
    @Override
    public final String getName()
    {
        return "address.querycontacts";
    }

    @Override
    public final ApiRequest.HttpMethod getMethod()
    {
        return ApiRequest.HttpMethod.GET;
    }

    @Override
    public final RequestCategory getCategory()
    {
        return RequestCategory.PGM;
    }

    @Override
    public final String getPath()
    {
        // For example, userId 42 gives /address/querycontacts?uid=42.
        return "/address/querycontacts?uid=" + userId;
    }

    QueryContactsRequest(long userId, ResponseListener listener)
    {
        super(listener);
        this.userId = userId;
    }

    @SerializedName(value = "userid")
    private final long userId;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // Adds nothing to info; it only rejects ids of 0 or less.
        return userId > 0L;
    }
}
