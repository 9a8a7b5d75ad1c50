package unnamed;

/**
 * Sends parameters as UTF-8 JSON, and maps success bodies to getResponseClass.
 */
public abstract class JsonRequest extends BaseRequest2
{
  public static final afn JSON_MEDIA_TYPE = afn.a("application/json; charset=UTF-8");
  protected static final fa gson = new fb().a().b().c();

  public JsonRequest(ResponseListener listener)
  {
    super(listener);
  }

  @Override
  public afs buildBody()
  {
    fi params = new fi();
    afs result = null;
    // When addParams returns false there is no body at all.
    if (addParams(params)) {
      result = afs.a(JSON_MEDIA_TYPE, params.toString());
    }
    return result;
  }

  @Override
  public ApiRequest.HttpMethod getMethod()
  {
    return ApiRequest.HttpMethod.POST;
  }

  /**
   * The default serializes this request's own fields through gson, merges them into params, and
   * always sends a body.
   */
  protected boolean addParams(fi params)
  {
    addDefaultParams(params);
    return true;
  }

  protected void addDefaultParams(fi params)
  {
    JsonHelper.mergeObjects(params, (fi)gson.a(this));
  }

  @Override
  protected final void decodeBody(aft response, String body, ApiRequest.ResponseHolder holder)
  {
    // On c(), Results.Empty skips parsing entirely. An empty body with any other class turns
    // success off with code -3, and data keeps the raw text.
    if (response.c())
    {
      Class responseClass = getResponseClass();
      if (responseClass == Results.Empty.class)
      {
        holder.data = Results.Empty.INSTANCE;
        return;
      }
      if (!StringUtils.isEmpty(body))
      {
        holder.data = gson.a(body, responseClass);
        return;
      }
      holder.success = false;
      holder.code = -3;
    }
    else
    {
      if ((Class) ff.class == Results.Empty.class)
      {
        holder.data = Results.Empty.INSTANCE;
        return;
      }
    }
    holder.data = body;
  }

  /**
   * Override to choose the type a success body is mapped to. The default is ff.
   */
  protected Class getResponseClass()
  {
    return ff.class;
  }
}
