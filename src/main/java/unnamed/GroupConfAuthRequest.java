/*
 * Request that changes a group's conference authentication setting, sending groupid and confauth
 * to /group/mod/confauth.
 */
package unnamed;

import com.google.gson.JsonObject;

/**
 * 修改群组校验方式.
 */
public final class GroupConfAuthRequest extends AbstractGroupRequest {

    private final String groupId;
    private final String confAuth;

    public GroupConfAuthRequest(String groupId, String confAuth, ResponseListener responseListener) {
        super(responseListener);
        this.groupId = groupId;
        this.confAuth = confAuth;
    }

    @Override
    public final String getName() {
        return "group.mod.confauth";
    }

    @Override
    public final String getPath() {
        return "/group/mod/confauth";
    }

    @Override
    protected final boolean addParams(JsonObject eventPayload) {
        if (groupId != null && confAuth != null) {
            eventPayload.addProperty("groupid", groupId);
            eventPayload.addProperty("confauth", confAuth);
            return true;
        }
        return false;
    }

}
