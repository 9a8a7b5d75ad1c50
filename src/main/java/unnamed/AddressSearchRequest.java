/*
 * Request for pgm.address.search that searches by name and type within a scope and a dn.
 */
package unnamed;

import com.google.gson.JsonObject;

final class AddressSearchRequest
    extends AbstractPgmRequest
{
    @Override
    public final String getName()
    {
        return "pgm.address.search";
    }

    @Override
    public final String getPath()
    {
        return "/address/search";
    }

    AddressSearchRequest(String scope, String dn,
                         String name, String type, ResponseListener listener)
    {
        super(listener);
        this.scope = scope;
        this.dn = dn;
        this.name = name;
        this.type = type;
    }


    private final String scope;

    private final String dn;

    private final String name;

    private final String type;

    @Override
    public final boolean addParams(JsonObject info)
    {

        // Unlike the address query, every field is required: any one null or empty value, such as
        // an empty name, makes addParams return false.
        boolean emptyArgs = StringUtils.isEmpty(scope) || StringUtils.isEmpty(dn) ||
            StringUtils.isEmpty(name) || StringUtils.isEmpty(type);
        if (!emptyArgs) {
            addDefaultParams(info);
            return true;
        }
        return false;
    }

}
