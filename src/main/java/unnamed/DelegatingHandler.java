/*
 * Bridges CallbackHandler to a RequestCallbacks object. Results are expected to arrive through
 * dispatch, which calls the typed hooks, or through onError, which maps an exception to a code.
 * The raw callbacks of ResponseListener are closed off.
 */
package unnamed;

import junit.framework.Assert;
import com.google.gson.JsonElement;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Forwards success and failure to an optional RequestCallbacks. A null listener makes both no-ops.
 */
public class DelegatingHandler<T_success, T_failure>
  extends CallbackHandler<T_success, T_failure>
{
  /**
   * Protected so subclasses such as ResultHandler can report to the same callbacks directly.
   */
  protected RequestCallbacks<? super T_success, ? super T_failure> listener;

  public DelegatingHandler(RequestCallbacks<? super T_success, ? super T_failure> listener)
  {
    this.listener = listener;
  }

  public DelegatingHandler()
  {
    this(null);
  }

  @Override
  protected void onSuccess(T_success result)
  {
    // The CallbackHandler hooks are empty, so the base call adds nothing beyond forwarding.
    super.onSuccess(result);
    if (this.listener != null) {
      this.listener.onSuccess(result);
    }
  }

  @Override
  protected void onFailure(int code, T_failure result)
  {
    super.onFailure(code, result);
    if (this.listener != null) {
      this.listener.onFailure(code, result);
    }
  }

  @Override
  public final void onRawResponse(Call request, Response response, String body)
  {
    // Always throws junit's AssertionFailedError, so this handler must receive results through
    // dispatch or onError, never here.
    Assert.assertTrue("internal error", false);
  }

  @Override
  public final void onResponse(Call request, Response response, JsonElement json)
  {
    Assert.assertTrue("internal error", false);
  }

  @Override
  public final void onError(Call request, Exception exception)
  {
    // The code comes from RequestCallbacks.classifyError, and no payload goes with it.
    onFailure(RequestCallbacks.classifyError(exception), null);
  }

  @Override
  public final boolean isCancelled()
  {
    // Never reports cancellation, so BaseRequest2.isListenerCancelled is false for these handlers.
    return false;
  }
}
