/*
 * Sends a GroupConfAuthRequest for a group and conf key, and reports the outcome to an
 * EmptyCallback through an anonymous PlainResultHandler.
 */
package unnamed;

public final class GroupSubmitHelper
{
    public static void submit(String groupId, String confKey, final RequestCallbacks.EmptyCallback callback)
    {
        RequestDispatcher.execute(
            new GroupConfAuthRequest(groupId, confKey, new PlainResultHandler()
            {
                @Override
                protected final void onSuccess(String body)
                {
                    // The base handling runs before the callback receives the body.
                    super.onSuccess(body);
                    callback.onSuccess(body);
                }

                @Override
                public final void onError(okhttp3.Call request, Exception e)
                {
                    super.onError(request, e);
                    // Errors reach the callback with code -1 and the exception.
                    callback.onFailure(-1, e);
                }

                @Override
                protected final boolean interceptResponse(okhttp3.Call request,
                                                          okhttp3.Response response, String body)
                {
                    // A null response or an unsuccessful status reports failure with -1 and no
                    // exception. In both cases the base interceptResponse still runs, and its
                    // result is the value returned.
                    if (response == null) {
                        callback.onFailure(-1, null);
                    }
                    else if (response != null) {
                        if (!response.isSuccessful()) {
                            callback.onFailure(-1, null);
                        }
                    }
                    return super.interceptResponse(request, response, body);
                }

            }));
    }
}
