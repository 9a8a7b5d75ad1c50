/*
 * Requests brief information for several groups at once, identified by the ids in a collection.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * 批量群简要信息
 */
final class GroupsBriefRequest extends AbstractGroupRequest {

    @SerializedName(value = "groups")
    private final Collection<String> groups;

    GroupsBriefRequest(final Collection<String> groups, final ResponseListener responseListener) {
        super(responseListener);
        this.groups = groups;
    }

    @Override
    public final String getName() {
        return "pgm.groups.brief";
    }

    @Override
    public final String getPath() {
        return "/group/list/brief";
    }

    @Override
    public final boolean addParams(final JsonObject payload) {
        if (groups.size() > 0) {
            addDefaultParams(payload);
            return true;
        }
        return false;
    }

}
