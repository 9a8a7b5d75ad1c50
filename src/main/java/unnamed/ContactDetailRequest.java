/*
 * Asks for contact details of several users. The users collection, each entry an id and a flag, is
 * the body, and getResponseClass names DetailResult as the response type. The constructor takes a
 * CallbackHandler typed on DetailResult, so the callback's type matches that class.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.List;

public final class ContactDetailRequest
        extends JsonRequest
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

    @SerializedName(value = "users")
    private final Collection<UserRef> users;

    @Override
    public final boolean addParams(JsonObject info)
    {
        // An empty collection returns false before any parameters are added; a null collection
        // throws here.
        if (users.size() <= 0) {
            return false;
        }

        addDefaultParams(info);
        return true;
    }

    //----------------------------------------------------------------------------------------------

    static final class UserRef
    {
        /**
         * One entry of the users array; id and flag are package-private so callers in this package
         * can fill them.
         */
        @SerializedName(value = "id")
        String id;

        @SerializedName(value = "flag")
        String flag;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    protected final Class getResponseClass()
    {
        // DetailResult here matches the type parameter of the CallbackHandler passed to the
        // constructor.
        return DetailResult.class;
    }

    /**
     * Response shape: a users list whose entries carry id and flag alongside tp_userid, name,
     * nickname and type.
     */
    public static class DetailResult
    {
        public static final class DetailUser {
            @SerializedName(value = "id")
            public String id;

            @SerializedName(value = "tp_userid")
            public String tpUserId;

            @SerializedName(value = "name")
            public String name;

            @SerializedName(value = "nickname")
            public String nickname;

            @SerializedName(value = "type")
            public String type;

            @SerializedName(value = "flag")
            public String flag;
        }

        /**
         * Stays null when the response has no users key.
         */
        @SerializedName(value = "users")
        public List<DetailUser> users;
    }
}
