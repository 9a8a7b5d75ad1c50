/*
 * Base for GET requests. The method is fixed to GET and no body is built, so logRequest logs an
 * empty body.
 */
package unnamed;

import okhttp3.RequestBody;

public abstract class GetRequest extends BaseRequest2
{
  @Override
  public final RequestBody buildBody()
  {
    return null;
  }

  public GetRequest(ResponseListener listener)
  {
    super(listener);
  }

  @Override
  public final ApiRequest.HttpMethod getMethod()
  {
    return ApiRequest.HttpMethod.GET;
  }
}
