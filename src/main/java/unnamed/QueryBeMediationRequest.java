package unnamed;

/**
 * Paged mediation query for one userID, using pageindex, cnt and pagecnt.
 */
final class QueryBeMediationRequest extends BaseProfileRequest {
    @JsonKey(name = "userID")
    private final String userId;
    @JsonKey(name = "pageindex")
    private final String pageIndex;
    @JsonKey(name = "cnt")
    private final String count;
    @JsonKey(name = "pagecnt")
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
    public final boolean addParams(RequestInfo params) {
        // userId and all three paging values must be non-empty; otherwise addParams returns false.
        if (StringUtils.isEmpty(this.userId) || StringUtils.isEmpty(this.pageIndex) || StringUtils.isEmpty(this.count) || StringUtils.isEmpty(this.pageCount)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
