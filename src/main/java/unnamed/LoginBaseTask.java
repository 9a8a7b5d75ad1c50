/*
 * Common base of the login chain tasks. It records each response's HTTP code, or a classified
 * error code, as context.status. Errors become a chain failure through finish().
 */
package unnamed;

import com.google.gson.JsonElement;
import okhttp3.Call;
import okhttp3.Response;

abstract class LoginBaseTask extends ChainHandler<LoginTaskData> implements ResponseListener {

    LoginBaseTask(final ChainHandler<LoginTaskData> next) {
        super(next);
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Subclasses call super first, so the status is set before they finish or proceed.
     */
    @Override
    public void onRawResponse(final Call call, final Response response,
                              final String responseAsString) {
        context.status = response.code();
    }

    @Override
    public void onResponse(final Call call, final Response response, final JsonElement resultItem) {
        context.status = response.code();
    }

    @Override
    public void onError(final Call call, final Exception e) {
        context.status = RequestCallbacks.classifyError(e);
        finish();
    }

    /*package*/ final void finish() {
        if (context != null) {
            context.onFailure();
        }
    }

}
