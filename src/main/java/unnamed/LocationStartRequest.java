/*
 * Starts location broadcasting for a group. The reporting interval and the stop-after value are
 * carried as strings.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 开始广播位置
 */
public final class LocationStartRequest extends AbstractGroupRequest {

    @SerializedName(value = "groupid")
    private final String groupId;

    @SerializedName(value = "loc_interval")
    private final String locInterval;

    @SerializedName(value = "loc_stopafter")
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

    @Override
    public final boolean addParams(final JsonObject payload) {

        if (!StringUtils.isEmpty(groupId)
                && !StringUtils.isEmpty(locInterval)
                && !StringUtils.isEmpty(locStopAfter)) {
            addDefaultParams(payload);
            return true;
        }
        return false;
    }

}
