/*
 * Requests /mhuser/display/profile in the SECURITY category as a GET, cacheable but not retryable.
 * The body still comes from EmptyBodyRequest's final buildBody.
 */
package unnamed;

public final class ProfileRequest extends EmptyBodyRequest
{
    public ProfileRequest(ResponseListener listener)
    {
      super(listener);
    }

    @Override
    public final RequestCategory getCategory()
    {
      return RequestCategory.SECURITY;
    }

    @Override
    public final ApiRequest.HttpMethod getMethod()
    {
      return ApiRequest.HttpMethod.GET;
    }

    @Override
    public final String getName()
    {
      return "mhuser.display.profile";
    }

    @Override
    public final String getPath()
    {
      return "/mhuser/display/profile";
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
