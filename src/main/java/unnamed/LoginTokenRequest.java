/*
 * Posts an empty form body to /mhauth/login in the CAS category. It is cacheable but not
 * retryable, and it has the same path as LoginDigestRequest, which sends JSON credentials instead.
 */
package unnamed;

class LoginTokenRequest extends EmptyBodyRequest
{
    LoginTokenRequest(ResponseListener listener)
    {
      super(listener);
    }

    @Override
    public final String getName()
    {
      return "login.token";
    }

    @Override
    public final RequestCategory getCategory()
    {
      return RequestCategory.CAS;
    }

    @Override
    public final String getPath()
    {
      return "/mhauth/login";
    }

    @Override
    public final boolean isCacheable()
    {
      return true;
    }

    @Override
    public final boolean isRetryable()
    {
      return false;
    }
  }
