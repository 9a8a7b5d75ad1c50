/*
 * Gives ApiRequest its shared defaults: POST, the PGM category, cacheable, retryable, no override
 * URL and no priority. It also supplies final logging that prefixes each entry with the request id
 * and name, and final response parsing. parseResponse reads the body once through readBody and
 * sets success and code in the holder. It then passes the same text to decodeBody, which
 * subclasses override to change how data is filled.
 */
package unnamed;

import java.io.IOException;
import com.google.gson.JsonElement;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public abstract class BaseRequest2
  implements ApiRequest
{
  /**
   * transient keeps Gson from serializing the listener when JsonRequest turns the request's own
   * fields into JSON.
   */
  private transient ResponseListener listener;

  public BaseRequest2(ResponseListener listener)
  {
    this.listener = listener;
  }

  @Override
  public boolean isListenerCancelled()
  {
    // A null listener counts as not cancelled.
    return (this.listener != null) && (this.listener.isCancelled());
  }

  @Override
  public String getName()
  {
    return "<unnamed>";
  }

  @Override
  public String getOverrideUrl()
  {
    return null;
  }

  @Override
  public RequestCategory getCategory()
  {
    return RequestCategory.PGM;
  }

  @Override
  public ApiRequest.HttpMethod getMethod()
  {
    return ApiRequest.HttpMethod.POST;
  }

  @Override
  public Boolean getPriority()
  {
    return null;
  }

  @Override
  public boolean isCacheable()
  {
    return true;
  }

  @Override
  public boolean isRetryable()
  {
    return true;
  }

  @Override
  public boolean prepareRequest(Request.Builder retryError)
  {
    return false;
  }

  @Override
  public final void logRequest(int requestId, String url, RequestBody requestBody)
  {
    try
    {
      // Starts empty, so a request with no body, such as a GET, logs an empty third field.
      String body = "";
      if (requestBody != null)
      {
        Buffer buffer = new Buffer();
        // Copies the body into a buffer so it can be read as UTF-8. An IOException here is caught
        // below and logged instead of reaching the caller.
        requestBody.writeTo(buffer);
        body = buffer.readUtf8();
        buffer.close();
      }
      Logger.infoTagOnly(ApiRequest.logTag, new Object[] { "(" + requestId + ")" + getName(), this.getMethod() + " " + url, body });
    }
    catch (Exception e)
    {
      Logger.errorThrowable(null, e);
    }
  }

  @Override
  public final void logError(int requestId, Exception exception)
  {
    Logger.warnTag(ApiRequest.logTag, exception, "(" + requestId + ")" + this.getName(), new Object[0]);
  }

  @Override
  public final void logResponse(int requestId, Response response, String body)
  {
    try
    {
      // Logs at most the first 10240 characters, so a 20000-character body is cut to 10240 and a
      // shorter one is logged whole. A null body throws inside the try and goes to the error log
      // instead.
      Logger.infoTagOnly(ApiRequest.logTag, new Object[] { "(" + requestId + ")" + this.getName(), response.code(), body.substring(0, Math.min(10240, body.length())) });
    }
    catch (Exception e)
    {
      Logger.errorTag(ApiRequest.logTag, e, "(" + requestId + ")" + this.getName(), new Object[0]);
    }
  }

  @Override
  public ResponseListener getListener()
  {
    return this.listener;
  }

  @Override
  public final boolean parseResponse(Response response, ApiRequest.ResponseHolder holder)
  {
    assert (response != null);
    // 304 counts as success alongside isSuccessful(). code always keeps the real status.
    holder.success = ((response.isSuccessful()) || (response.code() == 304));
    holder.code = response.code();
    holder.errorMessage = readBody(response);
    // readBody returns null when a body exists but yielded no text, so such a response is never a
    // success, even with status 200. A response with no body at all keeps the status-based flag.
    if ((holder.errorMessage == null) && (response.body() != null)) {
      holder.success = false;
    }
    // errorMessage holds the full body text even on success, and decodeBody receives that same
    // string.
    decodeBody(response, holder.errorMessage, holder);
    return true;
  }

  protected void decodeBody(Response response, String body, ApiRequest.ResponseHolder holder)
  {
    JsonElement json = null;
    String contentType = "";
    // Content-Type is read only when isSuccessful() holds. On other responses it stays empty, so JSON parsing
    // is always attempted.
    if (response.isSuccessful()) {
      contentType = response.header("Content-Type", "");
    }
    if ((contentType.contains("application/json")) || (StringUtils.isEmpty(contentType))) {
      try
      {
        // Any JSON value is accepted, whether object, array or primitive. A parse exception leaves
        // json null, so data falls back to the raw text.
        json = (!StringUtils.isEmpty(body)) ? Defaults.gson.fromJson(body, JsonElement.class) : null;
      }
      catch (Exception e)
      {
        // Parse failures are logged only when the server declared JSON; a failure on an empty or
        // missing content type passes silently.
        if (contentType.contains("application/json")) {
          Logger.error(new Object[] { "invalid json response" });
        }
      }
    }
    if (json != null) {
      holder.data = json;
    } else {
      holder.data = body;
    }
  }

  private static String	readBody(Response response)
  {
    String result = null;
    ResponseBody body = response.body();
    if (body != null)
    {
      // Only the exact value gzip is decompressed by hand as UTF-8. Any other encoding is read as
      // plain text through string().
      String encoding = response.header("Content-Encoding", "");
      if (!StringUtils.isEmpty(encoding)) {
        Logger.debug(new Object[] { encoding });
      }
      if ("gzip".equals(encoding))
      {
        byte[] gzipBytes = StreamUtils.readAllBytes(body.source().inputStream());
        result = GzipUtils.gunzip(gzipBytes, "UTF-8");
      }
      else
      {
        try
        {
          result = body.string();
        }
        catch (IOException e)
        {
          Logger.errorThrowable(null, e);
        }
      }
    }
    return result;
  }
}
