/*
 * Hands response bodies over as plain strings. failInvalidString reports the raw text as a
 * success, and failures and errors reach the listener with the body text or null.
 */
package unnamed;

public class PlainResultHandler
  extends ResponseHandler
{
  public PlainResultHandler()
  {
    super(null, true);
  }

  @Override
  protected void failInvalidString(String body)
  {
    // Text that arrives through failInvalidString is treated as a successful result.
    onSuccess(body);
  }

  protected void onSuccess(String body)
  {
    if (this.listener != null) {
      this.listener.onSuccess(body);
    }
  }

  @Override
  protected final void failWithCode(int code, String body)
  {
    if (this.listener != null) {
      this.listener.onFailure(code, body);
    }
  }

  @Override
  protected final void onError(int code)
  {
    // Errors carry no body, so the listener gets the code with null.
    failWithCode(code, null);
  }
}
