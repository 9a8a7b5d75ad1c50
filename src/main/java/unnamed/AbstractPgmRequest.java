/*
 * Base for JsonRequest subclasses that only fixes their category to PGM; each subclass supplies
 * its own name, path and body.
 */
package unnamed;

abstract class AbstractPgmRequest
    extends JsonRequest
{
    AbstractPgmRequest(ResponseListener listener)
    {
        super(listener);
    }

    @Override
    public RequestCategory getCategory()
    {
        return RequestCategory.PGM;
    }
}
