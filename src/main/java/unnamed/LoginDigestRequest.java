/*
 * Sends username, type and appkey as JSON to /mhauth/login in the SECURITY category, neither
 * cacheable nor retryable. Its addParams replaces the default, so the request's fields are not
 * merged automatically.
 */
package unnamed;

import com.google.gson.JsonObject;

public final class LoginDigestRequest extends JsonRequest
{
    private final String username;
    private final String type;
    private final String appKey;

    public LoginDigestRequest(String username, String type, String appKey, ResponseListener listener)
    {
      super(listener);
      this.username = username;
      this.type = type;
        this.appKey = appKey;
    }

    @Override
    public final String getName()
    {
      return "login.digest";
    }

    @Override
    public final String getPath()
    {
      return "/mhauth/login";
    }

    @Override
    public final RequestCategory getCategory()
    {
      return RequestCategory.SECURITY;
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
      // Needs username and type; if either is null, addParams returns false and buildBody produces
      // no body. appKey is added without a check.
      if ((username != null) && (type != null))
      {
        result = true;
        params.addProperty("username", username);
        params.addProperty("type", type);
        params.addProperty("appkey", appKey);
      }
      return result;
    }
  }
