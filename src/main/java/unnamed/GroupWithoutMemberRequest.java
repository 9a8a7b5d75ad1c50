/*
 * Fetches a group's display data without its member list, keyed by a single groupid property.
 */
package unnamed;

import com.google.gson.JsonObject;

public final class GroupWithoutMemberRequest extends AbstractGroupRequest
{
    @Override
    public final String getName()
    {
        return "group.display.withoutmember";
    }

    private final String groupId;

    public GroupWithoutMemberRequest(String groupId, ResponseListener listener)
    {
        super(listener);
        this.groupId = groupId;
    }

    @Override
    public final String getPath()
    {
        return "/group/display/withoutmember";
    }

    @Override
    protected final boolean addParams(JsonObject info)
    {
        // Only null is rejected, so an empty id is still sent. The property is added directly
        // instead of through addDefaultParams.
        if (groupId != null) {
            info.addProperty("groupid", groupId);
            return true;
        }
        return false;
    }


}
