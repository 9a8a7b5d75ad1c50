/*
 * Defines what a request object supplies so it can be sent, logged and decoded: path, method,
 * body, category, priority, caching and retry flags, and an optional override URL. Logging calls
 * take a numeric request id. parseResponse reports its outcome by filling a ResponseHolder rather
 * than by its return value.
 */
package unnamed;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract interface ApiRequest
{
	public static final String logTag = null;
	
  public abstract String getName();

  public abstract void logResponse(int requestId, Response response, String body);

  public abstract void logError(int requestId, Exception exception);

  public abstract void logRequest(int requestId, String url, RequestBody requestBody);

  public abstract boolean prepareRequest(Request.Builder retryError);

  /**
   * The outcome is written into holder; BaseRequest2's implementation always returns true.
   */
  public abstract boolean parseResponse(Response response, ApiRequest.ResponseHolder holder);

  public abstract String getPath();

  public abstract Boolean getPriority();

  public abstract RequestBody buildBody();

  public abstract ApiRequest.HttpMethod getMethod();

  public abstract boolean isListenerCancelled();

  public abstract ResponseListener getListener();

  public abstract boolean isCacheable();

  public abstract String getOverrideUrl();

  public abstract RequestCategory getCategory();

  public abstract boolean isRetryable();
  
  public static enum HttpMethod
  {
    GET,  POST,  PUT,  DELETE;
  }

  /**
   * Mutable result slot: success and code come from the HTTP status, errorMessage carries the raw
   * body text, and data carries the decoded payload.
   */
  public static final class ResponseHolder
  {
    public boolean success;
    public int code;
    public String errorMessage;
    public Object data;
  }
}
