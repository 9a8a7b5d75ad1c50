/*
 * POST request in the SECURITY_AP category that looks up a user by phone number. UserInfo models a
 * result with userid, nickName and type.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class SearchUserRequest
    extends JsonRequest
{
    @Override
    public final RequestCategory getCategory()
    {
        return RequestCategory.SECURITY_AP;
    }

    @Override
    public final String getName()
    {
        // The name uses slashes, unlike the dotted names of the other requests.
        return "mhuser/search/user";
    }

    @Override
    public final String getPath()
    {
        return "/mhuser/search/user";
    }

    @Override
    public final ApiRequest.HttpMethod getMethod()
    {
        return ApiRequest.HttpMethod.POST;
    }


    //----------------------------------------------------------------------------------------------


    private final String phoneNumber;

    SearchUserRequest(String phoneNumber, ResponseListener listener)
    {
        super(listener);
        this.phoneNumber = phoneNumber;
    }

    @Override
    public final boolean addParams(JsonObject info)
    {
        // A null or empty number returns false. Only phoneNumber goes into info, without
        // addDefaultParams.
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return false;
        }
        info.addProperty("phoneNumber", phoneNumber);
        return true;
    }

    //----------------------------------------------------------------------------------------------
    public static class UserInfo
    {
        /**
         * userid is read as a long.
         */
        @SerializedName(value = "userid")
        private long userId;

        @SerializedName(value = "nickName")
        private String nickName;

        @SerializedName(value = "type")
        private String type;

        public final long getUserId()
        {
            return userId;
        }

        public final String getNickName()
        {
            return nickName;
        }

        public final String getType()
        {
            return type;
        }
    }
}
