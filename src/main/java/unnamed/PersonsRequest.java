/*
 * Posts the version to /mhauth/account as JSON in the CAS category under the name
 * cxf.security.persons. The default field merge is replaced.
 */
package unnamed;

import com.google.gson.JsonObject;

final class PersonsRequest extends JsonRequest
{
    PersonsRequest(ResponseListener listener)
    {
      super(listener);
    }

    @Override
    public final ApiRequest.HttpMethod getMethod()
    {
      return ApiRequest.HttpMethod.POST;
    }

    @Override
    public final String getName()
    {
      return "cxf.security.persons";
    }

    @Override
    public final RequestCategory getCategory()
    {
      return RequestCategory.CAS;
    }

    @Override
    public final String getPath()
    {
      return "/mhauth/account";
    }

    @Override
    public final boolean addParams(JsonObject params)
    {
      boolean result = false;
      // When VersionInfo gives no version, addParams returns false and no body is sent.
      if ((VersionInfo.getVersion() != null) && (VersionInfo.getVersion().length() != 0))
      {
        result = true;
        params.addProperty("version", VersionInfo.getVersion());
      }
      return result;
    }
  }
