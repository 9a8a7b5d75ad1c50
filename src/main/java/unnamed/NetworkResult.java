package unnamed;

/**
 * Outcome of one call: the parsed AuthToken, the raw HTTP response and any exception.
 */
public abstract interface NetworkResult
{
  public abstract AuthToken getResponse();

  public abstract aft getHttpResponse();

  public abstract Exception getError();
}
