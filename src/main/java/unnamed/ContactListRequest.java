package unnamed;

final class ContactListRequest
    extends BaseRequest
{
    @Override
    public final String getName()
    {
        return "pgm.contact.list";
    }

    @Override
    public final String getPath()
    {
        return "/contact/v2/list/contacts";
    }

    ContactListRequest(String id, ResponseListener listener)
    {
        super(listener);

        this.id = id;
        // flag is always null for requests built here. Only id varies.
        this.flag = null;
    }

    @JsonField(value = "id")
    private final String id;

    @JsonField(value = "flag")
    private final String flag;

    @Override
    public final boolean addParams(RequestInfo info)
    {
        // An empty id makes addParams return false, and no default params are added.
        if (StringUtils.isEmpty(id)) {
            return false;
        }

        addDefaultParams(info);
        return true;
    }
}
