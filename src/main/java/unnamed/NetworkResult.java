/*
 * Exposes a call's outcome as a decoded AuthToken, the raw HTTP response and any error.
 */
package unnamed;

import okhttp3.Response;

public abstract interface NetworkResult
{
  public abstract AuthToken getResponse();

  public abstract Response getHttpResponse();

  public abstract Exception getError();
}
