/*
 * Posts a refresh token as JSON to /mhauth/logout in the CAS category, neither cacheable nor
 * retryable. Only the refresh_token key is sent, because addParams replaces the default field
 * merge.
 */
package unnamed;

import com.google.gson.JsonObject;

final class LogoutRequest extends JsonRequest
{
    private final String refreshToken;

    LogoutRequest(String refreshToken, ResponseListener listener)
    {
      super(listener);
      this.refreshToken = refreshToken;
    }

    @Override
    public final String getName()
    {
      return "cas.logout";
    }

    @Override
    public final ApiRequest.HttpMethod getMethod()
    {
      return ApiRequest.HttpMethod.POST;
    }

    @Override
    public final RequestCategory getCategory()
    {
      return RequestCategory.CAS;
    }

    @Override
    public final String getPath()
    {
      return "/mhauth/logout";
    }

    @Override
    public final boolean isCacheable()
    {
      return false;
    }

    @Override
    public final boolean isRetryable()
    {
      return false;
    }

    @Override
    protected final boolean addParams(JsonObject params)
    {
      boolean result = false;
      // A null or empty token makes addParams return false, so the logout is built without a body.
      if (!StringUtils.isEmpty(refreshToken))
      {
        result = true;
        params.addProperty("refresh_token", refreshToken);
      }
      return result;
    }
  }
