package unnamed;

/**
 * Expects an fi payload. Any other JSON shape becomes a failure.
 */
public class ObjectResultHandler
  extends ResponseHandler
{
  public ObjectResultHandler(RequestCallbacks<fi, fi> callback, boolean flag)
  {
    super(callback, flag);
  }

  public ObjectResultHandler(boolean flag)
  {
    super(null, flag);
  }

  public ObjectResultHandler(RequestCallbacks.EmptyCallback callback)
  {
    super(callback, true);
  }

  @Override
  final void failInvalidString(String body)
  {
    // An empty body is treated like null JSON, which is reported as success with null.
    if (StringUtils.isEmpty(body)) {
      failInvalidJson((ff)null);
    } else {
      super.failInvalidString(body);
    }
  }

  @Override
  final void failInvalidJson(ff json)
  {
    // null gives success with null, and fi gives success with h(). Anything else fails with -3.
    if (json == null) {
      onSuccess((fi)null);
    } else if ((json instanceof fi)) {
      onSuccess(json.h());
    } else {
      failWithCodeJson(-3, json);
    }
  }

  @Override
  final void failWithCode(int code, String body)
  {
    // An empty failure body becomes a null payload.
    if (StringUtils.isEmpty(body)) {
      failWithCodeJson(code, (ff)null);
    } else {
      super.failWithCode(code, body);
    }
  }

  @Override
  final void failWithCodeJson(int code, ff json)
  {
    if (json == null)
    {
      onFailure(code, (fi)null);
    }
    else if ((json instanceof fi))
    {
      onFailure(code, json.h());
    }
    else
    {
      // A failure payload that is not fi is logged, then reported straight to the listener with no
      // payload.
      Logger.warnThrowable(null, new Exception("invalid response type"));
      if (this.listener != null) {
        this.listener.onFailure(code, null);
      }
    }
  }

  @Override
  protected final void onError(int code)
  {
    // Errors are reported as failure with no payload.
    onFailure(code, (fi)null);
  }

  protected void onSuccess(fi result)
  {
    if (this.listener != null) {
      this.listener.onSuccess(result);
    }
  }

  protected void onFailure(int code, fi result)
  {
    if (this.listener != null) {
      this.listener.onFailure(code, result);
    }
  }
}
