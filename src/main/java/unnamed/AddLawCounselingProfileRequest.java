package unnamed;

/**
 * Request for the mhlawcounseling add profile call. Only lawUid varies per call; groupId and
 * remark are always null.
 */
final class AddLawCounselingProfileRequest extends BaseProfileRequest {
    @JsonKey(name = "lawUID")
    private final String lawUid;
    @JsonKey(name = "groupID")
    private final String groupId;
    @JsonKey(name = "remark")
    private final String remark;

    AddLawCounselingProfileRequest(String lawUid, ResponseListener responseListener) {
        super(responseListener);
        this.lawUid = lawUid;
        this.groupId = null;
        this.remark = null;
    }

    @Override
    public final String getName() {
        return "mhlawcounseling.add.profile";
    }

    @Override
    public final String getPath() {
        return "/mhlawcounseling/add/profile";
    }

    @Override
    public final boolean addParams(RequestInfo params) {
        // An empty or null lawUid makes addParams return false before any default params are
        // added.
        if (StringUtils.isEmpty(this.lawUid)) {
            return false;
        }
        addDefaultParams(params);
        return true;
    }
}
