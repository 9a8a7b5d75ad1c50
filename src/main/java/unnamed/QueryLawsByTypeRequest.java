package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

/**
 * Paged universal-law search restricted to a set of type strings. addParams requires pageindex,
 * cnt and pagecnt to be non-empty and the type set to hold at least one entry, then adds the base
 * defaults.
 */
final class QueryLawsByTypeRequest extends BaseProfileRequest {
    @SerializedName(value = "pageindex")
    private final String pageIndex;
    @SerializedName(value = "cnt")
    private final String count;
    @SerializedName(value = "pagecnt")
    private final String pageCount;
    /**
     * As a Set, the field holds each type string at most once; with the HashSet from LawQueries,
     * their order is unspecified.
     */
    @SerializedName(value = "types")
    private final Set<String> lawTypes;

    QueryLawsByTypeRequest(String pageIndex, String count, String pageCount, Set<String> lawTypes, ResponseListener responseListener) {
        super(responseListener);
        this.pageIndex = pageIndex;
        this.count = count;
        this.pageCount = pageCount;
        this.lawTypes = lawTypes;
    }

    @Override
    public final String getName() {
        return "mhuniversallaw.page.search.profile";
    }

    @Override
    public final String getPath() {
        return "/mhuniversallaw/page/search/profile";
    }

    @Override
    public final boolean addParams(JsonObject params) {
        // A null or empty type set is rejected along with empty paging strings; each of these
        // returns false before params is touched.
        if (StringUtils.isEmpty(this.count) || StringUtils.isEmpty(this.pageCount) || StringUtils.isEmpty(this.pageIndex) || this.lawTypes == null || this.lawTypes.size() <= 0) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
