package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Paged query for consulted notary-counseling profiles. Its first key is "page", where the
 * law-counseling counterpart uses "pageindex". addParams requires page, cnt and pagecnt to be
 * non-empty and then adds the base defaults.
 */
final class QueryNotaryConsultedRequest extends BaseProfileRequest {
    @SerializedName(value = "page")
    private final String page;
    @SerializedName(value = "cnt")
    private final String count;
    @SerializedName(value = "pagecnt")
    private final String pageCount;

    QueryNotaryConsultedRequest(String page, String count, String pageCount, ResponseListener responseListener) {
        super(responseListener);
        this.page = page;
        this.count = count;
        this.pageCount = pageCount;
    }

    @Override
    public final String getName() {
        return "mhnotarycounseling.page.query.consulted.profile";
    }

    @Override
    public final String getPath() {
        return "/mhnotarycounseling/page/query/consulted/profile";
    }

    @Override
    public final boolean addParams(JsonObject params) {
        // If any paging value is empty, false is returned without adding defaults.
        if (StringUtils.isEmpty(this.page) || StringUtils.isEmpty(this.count) || StringUtils.isEmpty(this.pageCount)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
