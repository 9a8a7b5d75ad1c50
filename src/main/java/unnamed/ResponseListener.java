/*
 * Callbacks a request reports to: parsed JSON, raw text, or an exception on failure. isCancelled
 * is polled by BaseRequest2.isListenerCancelled.
 */
package unnamed;

import com.google.gson.JsonElement;
import okhttp3.Call;
import okhttp3.Response;

public abstract interface ResponseListener
{
  public abstract void onResponse(Call request, Response response, JsonElement json);
  
  public abstract void onRawResponse(Call request, Response response, String body);
  
  public abstract void onError(Call request, Exception exception);
  
  public abstract boolean isCancelled();
}
