package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;

/**
 * Expects a JsonArray payload. Any other JSON shape becomes a failure.
 */
public class StringResultHandler
  extends ResponseHandler
{
  public StringResultHandler(RequestCallbacks<JsonArray, JsonArray> callback)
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
      failInvalidJson((JsonElement)null);
    } else {
      super.failInvalidString(body);
    }
  }

  @Override
  final void failInvalidJson(JsonElement json)
  {
    // null gives success with null, and JsonArray gives success with getAsJsonArray(). Anything else fails with -3.
    if (json == null) {
      onSuccess((JsonArray)null);
    } else if ((json instanceof JsonArray)) {
      onSuccess(json.getAsJsonArray());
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
      onFailure(code, (JsonArray)null);
    }
    else if ((json instanceof JsonArray))
    {
      onFailure(code, json.getAsJsonArray());
    }
    else
    {
      // A failure payload that is not JsonArray is logged, then reported straight to the listener with no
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
    onFailure(code, (JsonArray)null);
  }

  protected void onSuccess(JsonArray result)
  {
    if (this.listener != null) {
      this.listener.onSuccess(result);
    }
  }

  private void onFailure(int code, JsonArray result)
  {
    if (this.listener != null) {
      this.listener.onFailure(code, result);
    }
  }
}
