/*
 * Base for requests that send a JSON object and decode the reply with Gson. buildBody lets
 * addParams fill an object and sends it as UTF-8 JSON, or sends no body when addParams returns
 * false. By default addParams merges in the request's own non-transient fields. decodeBody maps a
 * successful body to getResponseClass and otherwise keeps the raw text.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class JsonRequest extends BaseRequest2
{
  public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
  /**
   * serializeNulls writes null fields as JSON null, and disableHtmlEscaping keeps characters such
   * as < and = unescaped.
   */
  protected static final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

  public JsonRequest(ResponseListener listener)
  {
    super(listener);
  }

  @Override
  public RequestBody buildBody()
  {
    JsonObject params = new JsonObject();
    RequestBody result = null;
    // When addParams returns false, buildBody returns null, so no body is attached.
    if (addParams(params)) {
      result = RequestBody.create(JSON_MEDIA_TYPE, params.toString());
    }
    return result;
  }

  @Override
  public ApiRequest.HttpMethod getMethod()
  {
    return ApiRequest.HttpMethod.POST;
  }

  protected boolean addParams(JsonObject params)
  {
    addDefaultParams(params);
    return true;
  }

  protected void addDefaultParams(JsonObject params)
  {
    // Gson skips transient fields, so the listener stays out while subclass fields are merged into
    // params.
    JsonHelper.mergeObjects(params, (JsonObject)gson.toJsonTree(this));
  }

  @Override
  protected final void decodeBody(Response response, String body, ApiRequest.ResponseHolder holder)
  {
    // On isSuccessful(), Results.Empty skips parsing entirely. An empty body with any other class turns
    // success off with code -3, and data keeps the raw text.
    if (response.isSuccessful())
    {
      Class responseClass = getResponseClass();
      if (responseClass == Results.Empty.class)
      {
        holder.data = Results.Empty.INSTANCE;
        return;
      }
      if (!StringUtils.isEmpty(body))
      {
        // Malformed JSON throws from Gson here; this method does not catch it.
        holder.data = gson.fromJson(body, responseClass);
        return;
      }
      holder.success = false;
      holder.code = -3;
    }
    else
    {
      if ((Class) JsonElement.class == Results.Empty.class)
      {
        holder.data = Results.Empty.INSTANCE;
        return;
      }
    }
    // Reached on non-2xx responses and on empty successful bodies. A 304 counts as success in
    // parseResponse, but isSuccessful() is false for it, so its data is the raw text.
    holder.data = body;
  }

  /**
   * Override to choose the type a success body is mapped to. The default is JsonElement.
   */
  protected Class getResponseClass()
  {
    return JsonElement.class;
  }
}
