package unnamed;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Always supplies a non-null body built from FormBody.Builder, and defaults to POST.
 */
public abstract class EmptyBodyRequest extends BaseRequest2
{
  @Override
  public final RequestBody buildBody()
  {
    return new FormBody.Builder().build();
  }

  public EmptyBodyRequest(ResponseListener listener)
  {
    super(listener);
  }

  @Override
  public ApiRequest.HttpMethod getMethod()
  {
    return ApiRequest.HttpMethod.POST;
  }
}
