package unnamed;

/**
 * Always supplies a non-null body built from afi.a, and defaults to POST.
 */
public abstract class EmptyBodyRequest extends BaseRequest2
{
  @Override
  public final afs buildBody()
  {
    return new afi.a().a();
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
