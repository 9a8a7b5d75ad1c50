/*
 * Base for group requests that only fixes their category to PGM, as AbstractPgmRequest also does.
 */
package unnamed;

abstract class AbstractGroupRequest
    extends JsonRequest
{
    AbstractGroupRequest(ResponseListener listener)
    {
        super(listener);
    }

    @Override
    public RequestCategory getCategory()
    {
        return RequestCategory.PGM;
    }
}
