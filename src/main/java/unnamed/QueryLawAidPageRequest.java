package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Paged legal-aid search keyed by agent uid, using the "mhlawaid.page.search.profile" name and
 * path. addParams requires agentUID, page, cnt and pagecnt to be non-empty before adding the base
 * defaults.
 */
final class QueryLawAidPageRequest extends BaseProfileRequest {
    @SerializedName(value = "agentUID")
    private final String agentUid;
    @SerializedName(value = "lawaidStatus")
    private final String lawaidStatus;
    @SerializedName(value = "page")
    private final String page;
    @SerializedName(value = "cnt")
    private final String count;
    @SerializedName(value = "pagecnt")
    private final String pageCount;

    /**
     * The argument order is agent uid, status, page, count and page count; LawQueries passes the
     * self id first.
     */
    QueryLawAidPageRequest(String agentUid, String lawaidStatus, String page, String count, String pageCount, ResponseListener responseListener) {
        super(responseListener);
        this.agentUid = agentUid;
        this.lawaidStatus = lawaidStatus;
        this.page = page;
        this.count = count;
        this.pageCount = pageCount;
    }

    @Override
    public final String getName() {
        return "mhlawaid.page.search.profile";
    }

    @Override
    public final String getPath() {
        return "/mhlawaid/page/search/profile";
    }

    @Override
    public final boolean addParams(JsonObject params) {
        // lawaidStatus is deliberately left out of this check, so an empty status does not block
        // the request.
        if (StringUtils.isEmpty(this.agentUid) || StringUtils.isEmpty(this.page) || StringUtils.isEmpty(this.count) || StringUtils.isEmpty(this.pageCount)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
