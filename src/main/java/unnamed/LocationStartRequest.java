package unnamed;

/**
 * 开始广播位置
 */
public final class LocationStartRequest extends AbstractGroupRequest {

    @JsonField(name = "groupid")
    private final String groupId;

    /**
     * Interval and stop-after are kept as strings and sent as given, with no numeric check.
     */
    @JsonField(name = "loc_interval")
    private final String locInterval;

    @JsonField(name = "loc_stopafter")
    private final String locStopAfter;

    LocationStartRequest(String groupId, String locInterval, String locStopAfter, ResponseListener responseListener) {
        super(responseListener);
        this.groupId = groupId;
        this.locInterval = locInterval;
        this.locStopAfter = locStopAfter;
    }

    @Override
    public final String getName() {
        return "pgm.group.location.start";
    }

    @Override
    public final String getPath() {
        return "/cooper/open/cooper";
    }

    /**
     * All three fields must be non-empty, or false is returned and nothing is appended.
     */
    @Override
    public final boolean addParams(final EventPayload payload) {

        if (!StringUtils.isEmpty(groupId)
                && !StringUtils.isEmpty(locInterval)
                && !StringUtils.isEmpty(locStopAfter)) {
            appendFields(payload);
            return true;
        }
        return false;
    }

}
