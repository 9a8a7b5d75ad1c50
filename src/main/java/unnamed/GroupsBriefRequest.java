package unnamed;

import java.util.Collection;

/**
 * 批量群简要信息
 */
final class GroupsBriefRequest extends AbstractGroupRequest {

    @JsonField(name = "groups")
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
        return "/group/list/brief ";
    }

    /**
     * An empty collection returns false; a null collection throws here.
     */
    @Override
    public final boolean addParams(final EventPayload payload) {
        if (groups.size() > 0) {
            appendFields(payload);
            return true;
        }
        return false;
    }

}
