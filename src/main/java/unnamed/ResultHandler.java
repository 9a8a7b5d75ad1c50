/*
 * Reduces every failure to a status code. onFailure drops the payload and calls onError, which by
 * default passes the code to the listener with null data.
 */
package unnamed;

public class ResultHandler<T_success>
  extends DelegatingHandler
{
  @Override
  public final void onFailure(int code, Object result)
  {
    onError(code);
  }

  public ResultHandler(RequestCallbacks callback)
  {
    super(callback);
  }

  public ResultHandler()
  {
  }

  protected void onError(int code)
  {
    if (this.listener != null) {
      this.listener.onFailure(code, null);
    }
  }
}
