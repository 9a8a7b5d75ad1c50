/*
 * POST request in the SECURITY_AP category that updates the user's profile with a JSON object
 * placed under user.
 */
package unnamed;

import com.google.gson.JsonObject;

public final class ModProfileRequest
    extends JsonRequest
{
    @Override
    public final String getName()
    {
        return "mhuser.mod.profile";
    }

    @Override
    public final ApiRequest.HttpMethod getMethod()
    {
        return ApiRequest.HttpMethod.POST;
    }

    @Override
    public final RequestCategory getCategory()
    {
        return RequestCategory.SECURITY_AP;
    }

    @Override
    public final String getPath()
    {
        return "/mhuser/mod/profile";
    }

    @Override
    protected final boolean addParams(JsonObject info)
    {
        // Always returns true. The object is added as is under user, without default parameters,
        // and a null user becomes a JSON null.
        info.add("user", user);
        return true;
    }

    //----------------------------------------------------------------------------------------------

    ModProfileRequest(JsonObject user, ResponseListener listener)
    {
        super(listener);

        this.user = user;
    }

    private JsonObject user;
}
