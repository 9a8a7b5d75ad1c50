package unnamed;

/**
 * Callbacks for parsed JSON, raw text or a transport exception. isCancelled lets a request learn
 * that its result is no longer wanted.
 */
public abstract interface ResponseListener
{
  public abstract void onResponse(aex request, aft response, ff json);
  
  public abstract void onRawResponse(aex request, aft response, String body);
  
  public abstract void onError(aex request, Exception exception);
  
  public abstract boolean isCancelled();
}
