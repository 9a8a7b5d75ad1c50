package unnamed;

/**
 * Expects an fd payload. Any other JSON shape becomes a failure.
 */
public class StringResultHandler
  extends ResponseHandler
{
  public StringResultHandler(RequestCallbacks<fd, fd> callback)
  {
    super(callback, true);
  }

  public StringResultHandler()
  {
    super(null, false);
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
    // null gives success with null, and fd gives success with i(). Anything else fails with -3.
    if (json == null) {
      onSuccess((fd)null);
    } else if ((json instanceof fd)) {
      onSuccess(json.i());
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
      onFailure(code, (fd)null);
    }
    else if ((json instanceof fd))
    {
      onFailure(code, json.i());
    }
    else
    {
      // A failure payload that is not fd is logged, then reported straight to the listener with no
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
    onFailure(code, (fd)null);
  }

  protected void onSuccess(fd result)
  {
    if (this.listener != null) {
      this.listener.onSuccess(result);
    }
  }

  private void onFailure(int code, fd result)
  {
    if (this.listener != null) {
      this.listener.onFailure(code, result);
    }
  }
}
