/*
 * Posts a refresh token as JSON to /mhauth/refresh in the SECURITY category. It is not cacheable
 * but stays retryable through BaseRequest2's default. Only refresh_token is sent, since addParams
 * replaces the default field merge.
 */
package unnamed;

import com.google.gson.JsonObject;

public final class RefreshTokenRequest extends JsonRequest
{
    private String refreshToken;

    public RefreshTokenRequest(String refreshToken, ResponseListener listener)
    {
      super(listener);
      this.refreshToken = refreshToken;
    }

    @Override
    public final String getName()
    {
      return "token.refresh";
    }

    @Override
    public final String getPath()
    {
      return "/mhauth/refresh";
    }

    @Override
    public final boolean isCacheable()
    {
      return false;
    }

    @Override
    public final RequestCategory getCategory()
    {
      return RequestCategory.SECURITY;
    }

    @Override
    protected final boolean addParams(JsonObject params)
    {
      boolean result = false;
      // A null or empty token makes addParams return false, so buildBody returns null.
      if ((refreshToken != null) && (refreshToken.length() != 0))
      {
        result = true;
        params.addProperty("refresh_token", refreshToken);
      }
      return result;
    }
  }
