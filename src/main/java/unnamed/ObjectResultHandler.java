package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Expects a JsonObject payload. Any other JSON shape becomes a failure.
 */
public class ObjectResultHandler
  extends ResponseHandler
{
  public ObjectResultHandler(RequestCallbacks<JsonObject, JsonObject> callback, boolean flag)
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
      failInvalidJson((JsonElement)null);
    } else {
      super.failInvalidString(body);
    }
  }

  @Override
  final void failInvalidJson(JsonElement json)
  {
    // null gives success with null, and JsonObject gives success with getAsJsonObject(). Anything else fails with -3.
    if (json == null) {
      onSuccess((JsonObject)null);
    } else if ((json instanceof JsonObject)) {
      onSuccess(json.getAsJsonObject());
    } else {
      failWithCodeJson(-3, json);
    }
  }

  @Override
  final void failWithCode(int code, String body)
  {
    // An empty failure body becomes a null payload.
    if (StringUtils.isEmpty(body)) {
      failWithCodeJson(code, (JsonElement)null);
    } else {
      super.failWithCode(code, body);
    }
  }

  @Override
  final void failWithCodeJson(int code, JsonElement json)
  {
    if (json == null)
    {
      onFailure(code, (JsonObject)null);
    }
    else if ((json instanceof JsonObject))
    {
      onFailure(code, json.getAsJsonObject());
    }
    else
    {
      // A failure payload that is not JsonObject is logged, then reported straight to the listener with no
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
    onFailure(code, (JsonObject)null);
  }

  protected void onSuccess(JsonObject result)
  {
    if (this.listener != null) {
      this.listener.onSuccess(result);
    }
  }

  protected void onFailure(int code, JsonObject result)
  {
    if (this.listener != null) {
      this.listener.onFailure(code, result);
    }
  }
}
