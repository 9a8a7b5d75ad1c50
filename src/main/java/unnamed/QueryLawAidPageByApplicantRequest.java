package unnamed;

/**
 * Law aid page search filtered by applicantUID. It shares its name and path with
 * QueryLawAidPageRequest.
 */
final class QueryLawAidPageByApplicantRequest extends BaseProfileRequest {
    @JsonKey(name = "applicantUID")
    private final String applicantUid;
    @JsonKey(name = "lawaidStatus")
    private final String lawaidStatus;
    @JsonKey(name = "page")
    private final String page;
    @JsonKey(name = "cnt")
    private final String count;
    @JsonKey(name = "pagecnt")
    private final String pageCount;

    QueryLawAidPageByApplicantRequest(String applicantUid, String lawaidStatus, String page, String count, String pageCount, ResponseListener responseListener) {
        super(responseListener);
        this.applicantUid = applicantUid;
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
    public final boolean addParams(RequestInfo params) {
        // applicantUid and all three paging values are required. lawaidStatus is not checked and
        // may be empty.
        if (StringUtils.isEmpty(this.applicantUid) || StringUtils.isEmpty(this.page) || StringUtils.isEmpty(this.count) || StringUtils.isEmpty(this.pageCount)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
