package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Paged query for mediation records tied to one user, named "mhmediation.page.query.bemediation"
 * with a matching path. Its four string fields carry the Gson names userID, pageindex, cnt and
 * pagecnt. addParams rejects the request if any of them is empty and otherwise adds only the base
 * class's default parameters.
 */
final class QueryBeMediationRequest extends BaseProfileRequest {
    @SerializedName(value = "userID")
    private final String userId;
    @SerializedName(value = "pageindex")
    private final String pageIndex;
    @SerializedName(value = "cnt")
    private final String count;
    @SerializedName(value = "pagecnt")
    private final String pageCount;

    QueryBeMediationRequest(String userId, String pageIndex, String count, String pageCount, ResponseListener responseListener) {
        super(responseListener);
        this.userId = userId;
        this.pageIndex = pageIndex;
        this.count = count;
        this.pageCount = pageCount;
    }

    @Override
    public final String getName() {
        return "mhmediation.page.query.bemediation";
    }

    @Override
    public final String getPath() {
        return "/mhmediation/page/query/bemediation";
    }

    @Override
    public final boolean addParams(JsonObject params) {
        // All four values must be non-empty; LawQueries supplies the self id together with "1",
        // "20" and "5".
        if (StringUtils.isEmpty(this.userId) || StringUtils.isEmpty(this.pageIndex) || StringUtils.isEmpty(this.count) || StringUtils.isEmpty(this.pageCount)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
