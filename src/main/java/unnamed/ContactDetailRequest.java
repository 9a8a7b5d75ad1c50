package unnamed;

import java.util.Collection;
import java.util.List;

public final class ContactDetailRequest
        extends BaseRequest
{
    @Override
    public final String getName()
    {
        return "pgm.contact.detail";
    }

    @Override
    public final String getPath()
    {
        return "/contact/v2/display/detail";
    }

    //----------------------------------------------------------------------------------------------

    ContactDetailRequest(Collection<UserRef> users, CallbackHandler<DetailResult, ?> callback)
    {
        super(callback);

        this.users = users;
    }

    @JsonField(value = "users")
    private final Collection<UserRef> users;

    @Override
    public final boolean addParams(RequestInfo info)
    {
        // An empty user collection makes addParams return false, and no default params are added.
        // A null collection throws NullPointerException here.
        if (users.size() <= 0) {
            return false;
        }

        addDefaultParams(info);
        return true;
    }

    //----------------------------------------------------------------------------------------------

    static final class UserRef
    {
        @JsonField(value = "id")
        String id;

        @JsonField(value = "flag")
        String flag;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    protected final Class getBodyClass()
    {
        return DetailResult.class;
    }

    /**
     * Reply shape: a "users" list whose entries carry the fields below.
     */
    public static class DetailResult
    {
        public static final class DetailUser {
            @JsonField(value = "id")
            public String id;

            @JsonField(value = "tp_userid")
            public String tpUserId;

            @JsonField(value = "name")
            public String name;

            @JsonField(value = "nickname")
            public String nickname;

            @JsonField(value = "type")
            public String type;

            @JsonField(value = "flag")
            public String flag;
        }

        @JsonField(value = "users")
        public List<DetailUser> users;
    }
}
