/*
 * Routes a filled ResponseHolder to onSuccess or onFailure according to its success flag, casting
 * data unchecked to the generic type. The call and response are stored in fields first. Both hooks
 * do nothing by default.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.Response;

public abstract class CallbackHandler<T_success, T_failure>
  implements ResponseListener
{
  private Call request = null;
  private Response response = null;

  @SuppressWarnings("unchecked")
  public final void dispatch(Call request, Response response, ApiRequest.ResponseHolder holder)
  {
    this.request = request;
    this.response = response;
    if (holder.success) {
      // The cast is unchecked, so data of the wrong type surfaces only where the subclass uses it
      // as T_success.
      onSuccess((T_success)holder.data);
    } else {
      onFailure(holder.code, (T_failure)holder.data);
    }
  }

  protected void onSuccess(T_success result)
  {
  }

  protected void onFailure(int code, T_failure result)
  {
  }

}
