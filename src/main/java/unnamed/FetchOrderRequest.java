/*
 * POST request that fetches one order by its order_seq. It is marked not retryable, and addParams
 * returns false when the sequence is empty.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class FetchOrderRequest
        extends JsonRequest
{
    @Override
    public final ApiRequest.HttpMethod getMethod()
    {
        return ApiRequest.HttpMethod.POST;
    }

    @Override
    public final String getName()
    {
        return "contact.fetch.order";
    }

    @Override
    public final String getPath()
    {
        return "/contact/fetch/order";
    }

    @Override
    public final boolean isRetryable()
    {
        // Returns false, so this request is not marked for retry.
        return false;
    }

    FetchOrderRequest(String orderSeq, ResponseListener listener)
    {
        super(listener);

        this.orderSeq = orderSeq;
    }

    @SerializedName(value = "order_seq")
    private final String orderSeq;

    @Override
    protected final boolean addParams(JsonObject info)
    {
        // A null or empty sequence returns false before any parameters are added.
        if (StringUtils.isEmpty(orderSeq)) {
            return false;
        }

        addDefaultParams(info);
        return true;
    }
}
