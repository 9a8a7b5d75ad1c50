/*
 * Turns an ApiRequest into an OkHttp call. send picks the scheme, host and port, builds the method
 * and body, and adds Authorization and gzip headers as the request asks before running the call.
 * Each request gets a sequential id that its log lines use. Results go through handleResponse or
 * failRequest, which post a ResponseResult on the event bus and then notify the request's
 * listener, either inline or on a worker thread depending on isListenerCancelled.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import com.google.gson.JsonElement;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * Description: 请求创建工厂类
 * <li/>通过派发器对每个请求创建并派发
 * <li/>为每个请求创建唯一的"ID"用于标识
 */
public final class RequestDispatcher {
    /**
     * Shared by all threads; the increment holds the class lock so ids are unique, and the counter
     * wraps to negative after Integer.MAX_VALUE.
     */
    private static int requestCounter = 0;

    public static void send(final ApiRequest request) {
        final int requestId;
        synchronized (RequestDispatcher.class) {
            requestId = requestCounter++;
        }
        //determine protocol.
        String protocolHeader;
        String defaultCategoryServer = Defaults.getHost();
        boolean useHttps = Defaults.isHttps();
        Boolean priority = request.getPriority();
        // A non-null priority chooses between http and https, and below it also picks the matching
        // port; when priority is null, Defaults decides https and the host string is used as the
        // prefix.
        if (priority != null) {
            useHttps = priority;
            protocolHeader = useHttps ? "https://" : "http://";
        } else {
            protocolHeader = defaultCategoryServer;
        }
        //request url.
        String requestUrl;
        String overrideUrl = request.getOverrideUrl();
        // An override URL gets only the prefix; no server or port is added.
        if (overrideUrl != null) {
            requestUrl = protocolHeader + overrideUrl;
        } else {
            final RequestCategory category = request.getCategory();
            EnvironmentUtil envConfig = EnvironmentUtil.getInstance();
            String server;
            switch (category) {
                case SECURITY:
                    server = envConfig.getSecurityHost();
                    break;
                case CAS:
                    server = envConfig.getCasHost();
                    break;
                case PGM:
                    server = envConfig.getPgmHost();
                    break;
                case SECURITY_AP:
                    server = envConfig.getSecurityApHost();
                    break;
                default:
                    server = envConfig.getPgmHost();//默认为PGM
            }

            String port = useHttps ? EnvironmentUtil.getHttpsPort() : EnvironmentUtil.getHttpPort();
            requestUrl = protocolHeader + server + port + request.getPath();
        }

        final RequestBody body = request.buildBody();

        ApiRequest.HttpMethod method = request.getMethod();
        final Request.Builder builder;
        switch (method) {
            case POST:
                // A POST or PUT without a body fails through failRequest with no call and no
                // exception, so the listener sees a null error.
                if (body == null) {
                    Logger.error("missed post body:", requestUrl);
                    failRequest(request, requestId, null, null, null);
                    return;
                }
                builder = new Request.Builder().url(requestUrl).method("POST", body);
                break;
            case GET:
                builder = new Request.Builder().url(requestUrl).get();
                break;
            case DELETE:
                // DELETE sends OkHttp's shared empty body.
                builder = new Request.Builder().url(requestUrl).method("DELETE", Util.EMPTY_REQUEST);
                break;
            case PUT:
                if (body == null) {
                    Logger.error("missed put body:", requestUrl);
                    failRequest(request, requestId, null, null, null);
                    return;
                }
                builder = new Request.Builder().url(requestUrl).method("PUT", body);
                break;
            default:
                throw new UnsupportedOperationException();
        }

        //请求处理
        final boolean requestHandled = request.prepareRequest(builder);

        //auth info.
        AuthToken authInfo = null;
        // Only isCacheable requests get a token and an Authorization header, and not when
        // prepareRequest reports that it handled the builder.
        if (request.isCacheable() && !requestHandled) {
            authInfo = AuthToken.create();
            // An empty auth header fails the request before it is sent, and the event-bus result
            // still carries the token.
            if (TextUtils.isEmpty(authInfo.getAuthHeader())) {
                Logger.error("missed auth info.", request.getName());
                failRequest(request, requestId, authInfo, null, null);
                return;
            }
            //设置请求报文头"Authorization"参数的值
            builder.header("Authorization", authInfo.getAuthHeader());
        }

        if (request.isRetryable()) {
            builder.addHeader("Accept-Encoding", "gzip");
        }

        final Request httpRequest = builder.build();

        final String finalUrl = requestUrl;
        //log request
        ThreadUtils.runAsyncIfMain(new Runnable() {
            @Override
            public void run() {
                request.logRequest(requestId, finalUrl, body);
            }
        });

        final Call call;
        // Every request shares the client from SslHelper.getClient().
        call = SslHelper.getClient().newCall(httpRequest);

        // When isListenerCancelled is true, the call runs synchronously on the caller's thread,
        // and any exception, including one from handleResponse, goes to failRequest. Otherwise the
        // call is enqueued, and OkHttp calls back on its own threads.
        if (request.isListenerCancelled()) {
            try {
                Response response = call.execute();
                handleResponse(request, requestId, authInfo, call, response);
            } catch (Exception e) {
                failRequest(request, requestId, authInfo, call, e);
            }
        } else {
            final AuthToken finalAuthInfo = authInfo;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failRequest(request, requestId, finalAuthInfo, call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    handleResponse(request, requestId, finalAuthInfo, call, response);
                }
            });
        }
    }

    // dispatch, enqueue and execute are the names callers use for send.
    public static void dispatch(ApiRequest request) {
        send(request);
    }

    public static void enqueue(ApiRequest request) {
        send(request);
    }

    public static void execute(ApiRequest request) {
        send(request);
    }

    private static void failRequest(ApiRequest request, int requestId, AuthToken authInfo, Call call, Exception e) {
        // The event-bus result is posted before the listener runs, with a null response.
        ServiceHolder.getInstance().getEventBus().post(new ResponseResult(authInfo, null, e));
        final ResponseListener listener = request.getListener();
        request.logError(requestId, e);

        if (listener != null) {
            final Call finalCall = call;
            final Exception error = e;
            // Same switch as in send: the listener runs inline when isListenerCancelled is true,
            // otherwise on a worker after a warning log.
            if (request.isListenerCancelled()) {
                listener.onError(finalCall, error);
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Logger.warnTag(BaseRequest2.logTag, error, null, "failed:", request.getName());
                        listener.onError(finalCall, error);
                    }
                };
                ThreadUtils.runOnWorker(runnable);
            }
        }
    }

    private static void handleResponse(ApiRequest request, int requestId, AuthToken authInfo, Call call, Response response) throws IOException {
        ServiceHolder.getInstance().getEventBus().post(new ResponseResult(authInfo, response, null));
        final ResponseListener listener = request.getListener();

        final ApiRequest.ResponseHolder responseHolder = new ApiRequest.ResponseHolder();
        // The request parses the response into the holder before logging and before any listener
        // sees it.
        request.parseResponse(response, responseHolder);
        request.logResponse(requestId, response, responseHolder.errorMessage);

        if (listener != null) {
            final Call finalCall = call;
            final Response finalResponse = response;
            if (request.isListenerCancelled()) {
                notifyListener(listener, finalCall, finalResponse, responseHolder);
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(listener, finalCall, finalResponse, responseHolder);
                    }
                };
                ThreadUtils.runOnWorker(runnable);
            }
        }
    }

    private static void notifyListener(ResponseListener listener, Call call, Response response, ApiRequest.ResponseHolder responseHolder) {
        // CallbackHandler listeners get the whole holder. Other listeners get onResponse for JSON
        // data, or onRawResponse with the data's toString, which is null when there is no data.
        if (listener instanceof CallbackHandler) {
            ((CallbackHandler) listener).dispatch(call, response, responseHolder);
        } else {
            Object data = responseHolder.data;
            if (data instanceof JsonElement) {
                listener.onResponse(call, response, (JsonElement) data);
            } else {
                String body = data == null ? null : data.toString();
                listener.onRawResponse(call, response, body);
            }
        }
    }

    /**
     * Event-bus payload holding the token (null when none was made), the response and the error;
     * at least one of the last two is null.
     */
    private static final class ResponseResult implements NetworkResult {
        private final AuthToken authInfo;
        private final Response response;
        private final Exception error;

        ResponseResult(AuthToken authInfo, Response response, Exception error) {
            this.authInfo = authInfo;
            this.response = response;
            this.error = error;
        }


        @Override
        public AuthToken getResponse() {
            return authInfo;
        }

        @Override
        public Response getHttpResponse() {
            return response;
        }

        @Override
        public Exception getError() {
            return error;
        }


    }
}
