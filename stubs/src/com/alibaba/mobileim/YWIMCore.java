// Stand-in for the OpenIM SDK's IM core of one account; the SDK is not served by any registry.
// Login is POST /stub/im/login on the replacement server; the session it returns carries every
// later call, and while it holds the conversation service polls for new messages.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.ImRelay;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversationService;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import org.json.JSONObject;

public final class YWIMCore {
    /** The error code of a login the server refuses (unknown account or wrong password). */
    static final int ERROR_ACCOUNT = 2;

    private final ImRelay relay = new ImRelay();
    private final YWConversationService conversationService = new YWConversationService(relay);
    private volatile YWLoginState loginState = YWLoginState.idle;

    private final IYWLoginService loginService = new IYWLoginService() {
        @Override
        public void login(final YWLoginParam param, final IWxCallback callback) {
            loginState = YWLoginState.logining;
            relay.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject request = new JSONObject();
                        request.put("userId", param.userId);
                        request.put("password", param.password);
                        request.put("appKey", relay.appKey);
                        String session = relay.postJson("/stub/im/login", request, 15000).getString("session");
                        relay.userId = param.userId;
                        relay.session = session;
                        loginState = YWLoginState.success;
                        conversationService.startPolling();
                        ImRelay.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess();
                            }
                        });
                    } catch (Exception e) {
                        loginState = YWLoginState.fail;
                        final int code = e instanceof ImRelay.StatusException
                                ? (((ImRelay.StatusException) e).status == 401 ? ERROR_ACCOUNT
                                        : ((ImRelay.StatusException) e).status) : -1;
                        final String info = String.valueOf(e.getMessage());
                        ImRelay.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(code, info);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void logout(final IWxCallback callback) {
            relay.session = null;
            loginState = YWLoginState.idle;
            ImRelay.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    };

    YWIMCore(String userId, String appKey) {
        relay.userId = userId == null ? "" : userId;
        relay.appKey = appKey == null ? "" : appKey;
    }

    public void addConnectionListener(IYWConnectionListener listener) {
        relay.connectionListeners.add(listener);
    }

    public YWConversationService getConversationService() {
        return conversationService;
    }

    public IYWLoginService getLoginService() {
        return loginService;
    }

    public YWLoginState getLoginState() {
        return loginState;
    }
}
