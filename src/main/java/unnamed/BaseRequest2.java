package unnamed;

import java.io.IOException;

/**
 * Defaults for every request: POST, PGM category, cacheable and retryable, with no override URL
 * and no priority.
 */
public abstract class BaseRequest2
  implements ApiRequest
{
  /**
   * transient keeps the listener out of Java serialization of the request.
   */
  private transient ResponseListener listener;

  public BaseRequest2(ResponseListener listener)
  {
    this.listener = listener;
  }

  @Override
  public boolean isListenerCancelled()
  {
    // A missing listener counts as not cancelled.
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
  public boolean shouldRetry(afr.a retryError)
  {
    return false;
  }

  @Override
  public final void logRequest(int requestId, String url, afs requestBody)
  {
    try
    {
      // body stays "" when there is no request body, so the log line always has three parts.
      String body = "";
      if (requestBody != null)
      {
        aih buffer = new aih();
        requestBody.a(buffer);
        body = buffer.p();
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
  public final void logResponse(int requestId, aft response, String body)
  {
    try
    {
      // The logged body is cut to at most 10240 characters. A null body throws inside the try and
      // is logged as an error instead.
      Logger.infoTagOnly(ApiRequest.logTag, new Object[] { "(" + requestId + ")" + this.getName(), response.b(), body.substring(0, Math.min(10240, body.length())) });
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
  public final boolean parseResponse(aft response, ApiRequest.ResponseHolder holder)
  {
    assert (response != null);
    // 304 counts as success alongside c(). code always keeps the real status.
    holder.success = ((response.c()) || (response.b() == 304));
    holder.code = response.b();
    // The raw body text lands in errorMessage for success and failure alike, then is decoded again
    // into data.
    holder.errorMessage = readBody(response);
    decodeBody(response, holder.errorMessage, holder);
    // Always returns true, whatever the status.
    return true;
  }

  protected void decodeBody(aft response, String body, ApiRequest.ResponseHolder holder)
  {
    ff json = null;
    String contentType = "";
    // Content-Type is read only when c() holds. On other responses it stays empty, so JSON parsing
    // is always attempted.
    if (response.c()) {
      contentType = response.a("Content-Type", "");
    }
    if ((contentType.contains("application/json")) || (StringUtils.isEmpty(contentType))) {
      try
      {
        // Parse failures are swallowed, and data falls back to the raw string. An error is logged
        // only when the server declared JSON.
        json = (!StringUtils.isEmpty(body)) ? JsonSupport.gson.a(body, ff.class) : null;
      }
      catch (Exception e)
      {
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

  /**
   * Returns null when there is no body or a plain read fails. Content-Encoding must equal "gzip"
   * exactly for the gzip path, which decodes as UTF-8.
   */
  private static String	readBody(aft response)
  {
    String result = null;
    afu body = response.g();
    if (body != null)
    {
      String encoding = response.a("Content-Encoding", "");
      if (!StringUtils.isEmpty(encoding)) {
        Logger.debug(new Object[] { encoding });
      }
      if ("gzip".equals(encoding))
      {
        byte[] gzipBytes = StreamUtils.readAllBytes(body.c().f());
        result = GzipUtils.gunzip(gzipBytes, "UTF-8");
      }
      else
      {
        try
        {
          result = body.d();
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
