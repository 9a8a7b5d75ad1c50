/*
 * Base ResponseListener that turns transport outcomes into calls on a RequestCallbacks listener.
 * Errors become a classified code passed to the abstract onError(int). Raw and JSON responses are
 * routed by status to the fail methods, which subclasses can override.
 */
package unnamed;

import com.google.gson.JsonElement;
import okhttp3.Call;
import okhttp3.Response;

abstract class ResponseHandler implements ResponseListener {
    protected RequestCallbacks listener;
    private final boolean allowNullBody;


    ResponseHandler(RequestCallbacks callback, boolean allowNullBody) {
        this.listener = callback;
        this.allowNullBody = allowNullBody;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Hook that lets a subclass take over a raw response; returning true skips all handling below.
     */
    protected boolean interceptResponse(Call call, Response response, String body) {
        return false;
    }

    @Override
    public void onError(Call call, Exception error) {
        int code = RequestCallbacks.classifyError(error);
        onError(code);
    }

    @Override
    public void onRawResponse(Call call, Response response, String body) {
        if (!interceptResponse(call, response, body)) {
            // The raw path accepts 2xx or 304; a null body there goes to code -3 unless
            // allowNullBody is set, and any other status passes on its HTTP code.
            if (response.isSuccessful() || response.code() == 304) {
                if (body != null || allowNullBody) {
                    failInvalidString(body);
                } else {
                    failWithCode(-3, null);
                }
            } else {
                failWithCode(response.code(), body);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response, JsonElement json) {
        // The JSON path checks only isSuccessful, so a 304 goes to the status-code branch here.
        if (response.isSuccessful()) {
            if (json == null && !allowNullBody) {
                failWithCodeJson(-3, null);
            } else {
                failInvalidJson(json);
            }
        } else {
            failWithCodeJson(response.code(), json);
        }
    }

    protected abstract void onError(int code);

    /**
     * As written, each of these four methods logs, then reports either -3 or the given code to the
     * listener with null data.
     */
    void failInvalidString(String body) {
        Logger.errorThrowable(null, new Exception("invalid response type"));
        if (listener != null) {
            listener.onFailure(-3, null);
        }
    }

    void failInvalidJson(JsonElement json) {
        Logger.errorThrowable(null, new Exception("invalid response type"));
        if (listener != null) {
            listener.onFailure(-3, null);
        }
    }

    void failWithCode(int code, String body) {
        Logger.warnThrowable(null, new Exception("invalid response type"));
        if (listener != null) {
            listener.onFailure(code, null);
        }
    }

    void failWithCodeJson(int code, JsonElement json) {
        Logger.warnThrowable(null, new Exception("invalid response type"));
        if (listener != null) {
            listener.onFailure(code, null);
        }
    }

}
