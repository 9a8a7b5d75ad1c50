/*
 * Request for a user's group list. Only the user id is checked here; addDefaultParams fills the
 * payload.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 群列表
 */
final class GroupListRequest extends AbstractGroupRequest {

    @SerializedName(value = "userid")
    private final String userId;

    GroupListRequest(final String userId, final ResponseListener responseListener) {
        super(responseListener);
        this.userId = userId;
    }

    @Override
    public final String getName() {
        return "pgm.group.list";
    }

    @Override
    public final String getPath() {
        return "/user/v2/list/groups";
    }

    @Override
    public final boolean addParams(final JsonObject payload) {
        if (!StringUtils.isEmpty(userId)) {
            addDefaultParams(payload);
            return true;
        }
        return false;
    }

}
