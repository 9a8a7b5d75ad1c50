package unnamed;

abstract class ResponseHandler implements ResponseListener {
    protected RequestCallbacks callback;
    private final boolean allowNullBody;


    ResponseHandler(RequestCallbacks callback, boolean allowNullBody) {
        this.callback = callback;
        this.allowNullBody = allowNullBody;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    protected boolean interceptResponse(aex call, aft response, String body) {
        return false;
    }

    @Override
    public void onError(aex call, Exception error) {
        int code = RequestCallbacks.classifyError(error);
        handleErrorCode(code);
    }

    @Override
    public void onRawResponse(aex call, aft response, String body) {
        if (!interceptResponse(call, response, body)) {
            if (response.c() || response.b() == 304) {
                if (body != null || allowNullBody) {
                    failInvalidString(body);
                } else {
                    failWithCode(-3, null);
                }
            } else {
                failWithCode(response.b(), body);
            }
        }
    }

    @Override
    public void onResponse(aex call, aft response, ff json) {
        if (response.c()) {
            if (json == null && !allowNullBody) {
                failWithCodeJson(-3, null);
            } else {
                failInvalidJson(json);
            }
        } else {
            failWithCodeJson(response.b(), json);
        }
    }

    protected abstract void handleErrorCode(int code);

    void failInvalidString(String body) {
        Logger.errorThrowable(null, new Exception("invalid response type"));
        if (callback != null) {
            callback.onFailure(-3, null);
        }
    }

    void failInvalidJson(ff json) {
        Logger.errorThrowable(null, new Exception("invalid response type"));
        if (callback != null) {
            callback.onFailure(-3, null);
        }
    }

    void failWithCode(int code, String body) {
        Logger.warnThrowable(null, new Exception("invalid response type"));
        if (callback != null) {
            callback.onFailure(code, null);
        }
    }

    void failWithCodeJson(int code, ff json) {
        Logger.warnThrowable(null, new Exception("invalid response type"));
        if (callback != null) {
            callback.onFailure(code, null);
        }
    }

}
