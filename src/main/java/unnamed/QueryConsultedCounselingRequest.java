package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Paged query for consulted law-counseling profiles, carrying only the pageindex, cnt and pagecnt
 * strings and no user id. addParams requires all three to be non-empty and then adds the base
 * class's default parameters.
 */
final class QueryConsultedCounselingRequest extends BaseProfileRequest {
    @SerializedName(value = "pageindex")
    private final String pageIndex;
    @SerializedName(value = "cnt")
    private final String count;
    @SerializedName(value = "pagecnt")
    private final String pageCount;

    /**
     * LawQueries calls this with "1", "30" and "5", in that order.
     */
    QueryConsultedCounselingRequest(String pageIndex, String count, String pageCount, ResponseListener responseListener) {
        super(responseListener);
        this.pageIndex = pageIndex;
        this.count = count;
        this.pageCount = pageCount;
    }

    @Override
    public final String getName() {
        return "mhlawcounseling.page.query.consulted.profile";
    }

    @Override
    public final String getPath() {
        return "/mhlawcounseling/page/query/consulted/profile";
    }

    @Override
    public final boolean addParams(JsonObject params) {
        // If any of the three paging strings is empty, the result is false and params is left
        // unchanged.
        if (StringUtils.isEmpty(this.pageIndex) || StringUtils.isEmpty(this.count) || StringUtils.isEmpty(this.pageCount)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
