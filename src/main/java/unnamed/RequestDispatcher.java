package unnamed;

import android.text.TextUtils;

import java.io.IOException;

/**
 * Description: 请求创建工厂类
 * <li/>通过派发器对每个请求创建并派发
 * <li/>为每个请求创建唯一的"ID"用于标识
 */
public final class RequestDispatcher {
    private static int requestCounter = 0;

    public static void send(final ApiRequest request) {
        final int requestId = requestCounter++;
        //determine protocol.
        String protocolHeader;
        String defaultCategoryServer = Defaults.getHost();
        boolean useHttps = Defaults.isHttps();
        Boolean priority = request.getPriority();
        if (priority != null) {
            useHttps = priority;
            protocolHeader = useHttps ? "https://" : "http://";
        } else {
            protocolHeader = defaultCategoryServer;
        }
        //request url.
        String requestUrl;
        String overrideUrl = request.getOverrideUrl();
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

        final afs body = request.buildBody();

        ApiRequest.HttpMethod method = request.getMethod();
        final afr.a builder;
        switch (method) {
            case POST:
                if (body == null) {
                    Logger.error("missed post body:", requestUrl);
                    failRequest(request, requestId, null, null, null);
                    return;
                }
                builder = new afr.a().a(requestUrl).a("POST", body);
                break;
            case GET:
                builder = new afr.a().a(requestUrl).a();
                break;
            case DELETE:
                builder = new afr.a().a(requestUrl).a("DELETE", agb.d);
                break;
            case PUT:
                if (body == null) {
                    Logger.error("missed put body:", requestUrl);
                    failRequest(request, requestId, null, null, null);
                    return;
                }
                builder = new afr.a().a(requestUrl).a("PUT", body);
                break;
            default:
                throw new UnsupportedOperationException();
        }

        //请求处理
        final boolean requestHandled = request.prepareRequest(builder);

        //auth info.
        AuthToken authInfo = null;
        if (request.isCacheable() && !requestHandled) {
            authInfo = AuthToken.create();
            if (TextUtils.isEmpty(authInfo.getAuthHeader())) {
                Logger.error("missed auth info.", request.getName());
                failRequest(request, requestId, authInfo, null, null);
                return;
            }
            //设置请求报文头"Authorization"参数的值
            builder.a("Authorization", authInfo.getAuthHeader());
        }

        if (request.isRetryable()) {
            builder.b("Accept-Encoding", "gzip");
        }

        final afr httpRequest = builder.b();

        final String finalUrl = requestUrl;
        //log request
        TaskExecutor.runAsyncIfMain(new Runnable() {
            @Override
            public void run() {
                request.logRequest(requestId, finalUrl, body);
            }
        });

        final aex call;
        call = SslHelper.getClient().a(httpRequest);

        if (request.isListenerCancelled()) {
            try {
                aft response = call.a();
                handleResponse(request, requestId, authInfo, call, response);
            } catch (Exception e) {
                failRequest(request, requestId, authInfo, call, e);
            }
        } else {
            final AuthToken finalAuthInfo = authInfo;
            call.a(new aey() {
                @Override
                public void a(aex call, IOException e) {
                    failRequest(request, requestId, finalAuthInfo, call, e);
                }

                @Override
                public void a(aex call, aft response) throws IOException {
                    handleResponse(request, requestId, finalAuthInfo, call, response);
                }
            });
        }
    }

    private static void failRequest(ApiRequest request, int requestId, AuthToken authInfo, aex call, Exception e) {
        ServiceHolder.getInstance().getEventBus().c(new ResponseResult(authInfo, null, e));
        final ResponseListener listener = request.getListener();
        request.logError(requestId, e);

        if (listener != null) {
            final aex finalCall = call;
            final Exception error = e;
            if (request.isListenerCancelled()) {
                listener.onError(finalCall, error);
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Logger.warnTag(BaseRequest2.TAG, error, null, "failed:", request.getName());
                        listener.onError(finalCall, error);
                    }
                };
                TaskExecutor.runOnWorker(runnable);
            }
        }
    }

    private static void handleResponse(ApiRequest request, int requestId, AuthToken authInfo, aex call, aft response) throws IOException {
        ServiceHolder.getInstance().getEventBus().c(new ResponseResult(authInfo, response, null));
        final ResponseListener listener = request.getListener();

        final ApiRequest.ResponseHolder responseHolder = new ApiRequest.ResponseHolder();
        request.parseResponse(response, responseHolder);
        request.logResponse(requestId, response, responseHolder.errorMessage);

        if (listener != null) {
            final aex finalCall = call;
            final aft finalResponse = response;
            if (request.isListenerCancelled()) {
                notifyListener(listener, finalCall, finalResponse, responseHolder);
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(listener, finalCall, finalResponse, responseHolder);
                    }
                };
                TaskExecutor.runOnWorker(runnable);
            }
        }
    }

    private static void notifyListener(ResponseListener listener, aex call, aft response, ApiRequest.ResponseHolder responseHolder) {
        if (listener instanceof CallbackHandler) {
            ((CallbackHandler) listener).dispatch(call, response, responseHolder);
        } else {
            Object data = responseHolder.data;
            if (data instanceof ff) {
                listener.onResponse(call, response, (ff) data);
            } else {
                String body = data == null ? null : data.toString();
                listener.onRawResponse(call, response, body);
            }
        }
    }

    private static final class ResponseResult implements NetworkResult {
        private final AuthToken authInfo;
        private final aft response;
        private final Exception error;

        ResponseResult(AuthToken authInfo, aft response, Exception error) {
            this.authInfo = authInfo;
            this.response = response;
            this.error = error;
        }


        @Override
        public AuthToken getResponse() {
            return authInfo;
        }

        @Override
        public aft getHttpResponse() {
            return response;
        }

        @Override
        public Exception getError() {
            return error;
        }


    }
}
