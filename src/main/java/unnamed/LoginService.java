/*
 * Singleton implementation of LoginApi that runs each login operation as a chain of network tasks
 * sharing one LoginTaskData. The operations are serialized by a one-permit semaphore. runLocked
 * acquires the permit and starts the action on a worker, but only the action's own success or
 * failure callback releases it, so every path of an action must release it exactly once. Login
 * state lives in LoginKeys (token, refresh token, user, status code), and each change is announced
 * with a LoginStatusEvent.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

final class LoginService implements LoginApi {

    private static final LoginService INSTANCE = new LoginService();

    /**
     * Set by login and by loadUser on success. A failure leaves the previous values in place.
     */
    UserInfo userInfo;
    JsonArray servers;
    final LoginLock lock = new LoginLock();

    /**
     * Migrates an older boolean login flag. The flag is cleared, and if no status code is stored
     * yet, true becomes 200 (LOGGED_IN) and false becomes 0 (LOGGED_OUT).
     */
    private LoginService() {
        // 为了兼容老用户
        final Boolean oldLoggedIn = LoginKeys.getInstance().succeedKey.get(null);
        if (null != oldLoggedIn) {
            LoginKeys.getInstance().succeedKey.set(null);
            if (null == LoginKeys.getInstance().statusKey.get(null)) {
                final LoginApi.LoginStatus state = oldLoggedIn ? LoginApi.LoginStatus.LOGGED_IN : LoginApi.LoginStatus.LOGGED_OUT;
                LoginKeys.getInstance().statusKey.set(state.getCode());
            }
        }
    }

    static LoginService getInstance() {
        return INSTANCE;
    }

    // 日志中不输出令牌内容
    static String maskToken(final String token) {
        return StringUtils.isEmpty(token) ? token : "***";
    }

    /**
     * Acts only when the response's token equals the stored one, so a response for an older token
     * leaves a newer session alone. It then clears the token, stores LOGGED_EXPIRED (502), and
     * posts the status event before the expiry event. auth must be non-null.
     */
    static void onTokenExpired(final AuthToken auth) {
        final String current = LoginKeys.getInstance().tokenKey.get();
        Logger.errorFormat("token(current/response): %s/%s", maskToken(current), maskToken(auth.getToken()));
        if (StringUtils.isEqual(current, auth.getToken())) {
            LoginKeys.getInstance().tokenKey.set(null);
            LoginKeys.getInstance().statusKey.set(LoginApi.LoginStatus.LOGGED_EXPIRED.getCode());
            ServiceHolder.getInstance();
            ServiceHolder.getEventBus().post(new LoginStatusEvent());
            ServiceHolder.getInstance();
            ServiceHolder.getEventBus().post(new TokenExpiredEvent(auth));
        }
    }

    /**
     * Same token comparison as onTokenExpired, but it stores LOGGED_ON_OTHER_DEVICE (412) and
     * posts a LoggedOnOtherDeviceEvent.
     */
    static void onLoggedOnOtherDevice(final AuthToken auth) {
        final String current = LoginKeys.getInstance().tokenKey.get();
        Logger.errorFormat("token(current/response): %s/%s", maskToken(current), maskToken(auth.getToken()));
        if (StringUtils.isEqual(current, auth.getToken())) {
            LoginKeys.getInstance().tokenKey.set(null);
            LoginKeys.getInstance().statusKey.set(LoginApi.LoginStatus.LOGGED_ON_OTHER_DEVICE.getCode());
            ServiceHolder.getInstance();
            ServiceHolder.getEventBus().post(new LoginStatusEvent());
            ServiceHolder.getInstance();
            ServiceHolder.getEventBus().post(new LoggedOnOtherDeviceEvent(auth));
        }
    }

    /**
     * First tries the permit without waiting. If the permit is taken, a background thread waits up
     * to 60 000 ms; on timeout the callback gets -9 and the action never runs. A successful
     * acquire does not give the permit back here.
     */
    private void runLocked(final Runnable action, final RequestCallbacks callback) {
        if (!lock.tryRunWithLock(0, action)) {
            ThreadUtils.execute("login service lock", new Runnable() {
                @Override
                public void run() {
                    Logger.info("waiting for last operation finished");
                    boolean ok = lock.tryRunWithLock(60 * 1_000L, action);
                    if (!ok) {
                        Logger.error("wait timeout");
                        if (callback != null) {
                            callback.onFailure(-9, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the stored account, logging the previous account out first when it differs. It then
     * runs DigestLoginTask (only for code "box"), DigestAuthTask, ServerListLoginTask and
     * UserInfoTask, in that order.
     */
    @Override
    public void login(
            final String account, final String password, final String code, final RequestCallbacks.ParamListCallback callback) {

        runLocked(new Runnable() {
            @Override
            public void run() {
                Logger.info();
                String oldAccount = LoginKeys.getInstance().userKey.get();
                if (!StringUtils.isEmpty(oldAccount)) {
                    if (!StringUtils.isEqual(account, oldAccount)) {
                        // Uses the lock-holding variant, because this runnable already owns the
                        // permit.
                        logoutHoldingLock();
                    }
                }
                LoginKeys.getInstance().userKey.set(account);

                final UserInfoTask userInfoTask = new UserInfoTask();
                final ChainHandler<LoginTaskData> serverListTask = new ServerListLoginTask(userInfoTask);
                ChainHandler<LoginTaskData> digestTask = new DigestAuthTask(serverListTask);
                ChainHandler<LoginTaskData> digest = digestTask;
                // code must be non-null here, since equals is called on it.
                if (code.equals("box")) {
                    digest = new DigestLoginTask(digestTask);
                }

                // The arguments map to (account, url, code, password): the caller's code goes into
                // url, and Defaults.getCode() goes into code. DigestLoginTask passes both to its
                // request.
                final LoginTaskData taskData = new LoginTaskData(account, code, Defaults.getCode(), password) {
                    @Override
                    public void onSuccess() {
                        // Caches what the chain gathered, marks LOGGED_IN and notifies listeners
                        // and the callback. Only then does it release the permit, so the next
                        // queued operation sees the new state.
                        LoginService.this.userInfo = userInfo;
                        LoginService.this.servers = servers;
                        LoginKeys.getInstance().statusKey.set(LoginApi.LoginStatus.LOGGED_IN.getCode());
                        ServiceHolder.getInstance();
                        ServiceHolder.getEventBus().post(new LoginStatusEvent());
                        if (callback != null) {
                            callback.onSuccess(servers);
                        }
                        Logger.info("unlocked");
                        lock.semaphore.release();
                    }

                    @Override
                    public void onFailure() {
                        // Status -1 and -2 keep the token and status. Any other code, for example
                        // an HTTP 401, wipes them and clears the access point. The status event
                        // and the callback follow in both cases.
                        if (status != -1
                                && status != -2) {
                            LoginKeys.getInstance().tokenKey.set(null);
                            LoginKeys.getInstance().statusKey.set(null);
                            LoginHost.getInstance();
                            LoginHost.applyLogin(null);
                        }
                        ServiceHolder.getInstance();
                        ServiceHolder.getEventBus().post(new LoginStatusEvent());
                        if (callback != null) {
                            callback.onFailure(status, null);
                        }
                        Logger.info("unlocked");
                        lock.semaphore.release();
                    }
                };
                digest.start(taskData);
            }
        }, callback);

    }

    @Override
    public void loginSimple(final String account, final String code, final RequestCallbacks.ResultCallback callback) {
        // Runs only the digest probe, with no next task, and reports the outcome without changing
        // login status. As in login, the code argument fills url.
        runLocked(new Runnable() {
            @Override
            public void run() {
                final DigestLoginTask digestLoginTask = new DigestLoginTask(null);
                digestLoginTask.start(new LoginTaskData(account, code, Defaults.getCode()) {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        Logger.info("unlocked");
                        lock.semaphore.release();
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onFailure(status, null);
                        }
                        Logger.info("unlocked");
                        lock.semaphore.release();
                    }
                });

            }
        }, callback);

    }

    @Override
    public void refreshToken(final RequestCallbacks.ResultCallback callback) {

        // Exchanges the stored refresh token for a new access token, then reloads the server list.
        // User info is not reloaded.
        runLocked(new Runnable() {
            @Override
            public void run() {
                Logger.info();
                ChainHandler<LoginTaskData> serverListTask = new ServerListLoginTask(null);
                SessionTask sessionTask = new SessionTask(serverListTask);
                sessionTask.start(new LoginTaskData() {
                    @Override
                    public void onSuccess() {
                        LoginService.this.servers = servers;
                        LoginKeys.getInstance().statusKey.set(LoginApi.LoginStatus.LOGGED_IN.getCode());
                        ServiceHolder.getInstance();
                        ServiceHolder.getEventBus().post(new LoginStatusEvent());
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        Logger.info("unlocked");
                        lock.semaphore.release();
                    }

                    @Override
                    public void onFailure() {
                        // Same rule as login, but LoginStatusEvent is posted only when state is
                        // cleared.
                        if (status != -1
                                && status != -2) {
                            LoginKeys.getInstance().tokenKey.set(null);
                            LoginKeys.getInstance().statusKey.set(null);
                            LoginHost.getInstance();
                            LoginHost.applyLogin(null);
                            ServiceHolder.getInstance();
                            ServiceHolder.getEventBus().post(new LoginStatusEvent());
                        }
                        if (callback != null) {
                            callback.onFailure(status, null);
                        }
                        Logger.info("unlocked");
                        lock.semaphore.release();
                    }
                });
            }
        }, callback);

    }

    /**
     * Holds one fair permit, so waiting operations acquire it in arrival order. tryRunWithLock
     * hands the action to a worker thread once acquired and returns true. An interrupted or
     * timed-out wait returns false with nothing run.
     */
    static final class LoginLock {
        private final Semaphore semaphore = new Semaphore(1, true);

        final boolean tryRunWithLock(final long milliSeconds, final Runnable action) {
            boolean acquired = false;
            try {
                acquired = semaphore.tryAcquire(milliSeconds, TimeUnit.MILLISECONDS);
                Logger.info("locked:", acquired);
            } catch (Exception t) {
                Logger.errorThrowable(null, t);
            }
            if (acquired) {
                ThreadUtils.runOnWorker(action);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void loadUser(final RequestCallbacks.EmptyCallback callback) {
        // Reloads the server list and then the user info with the current token. A failure only
        // reports its status and leaves the stored login state untouched.
        runLocked(new Runnable() {
            @Override
            public void run() {
                final UserInfoTask userInfoTask = new UserInfoTask();
                final ChainHandler<LoginTaskData> serverListTask = new ServerListLoginTask(userInfoTask);
                final LoginTaskData taskData = new LoginTaskData() {
                    @Override
                    public void onSuccess() {
                        LoginService.this.userInfo = userInfo;
                        LoginService.this.servers = servers;
                        if (callback != null) {
                            callback.onSuccess((Object) null);
                        }
                        Logger.info("unlocked");
                        lock.semaphore.release();
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onFailure(status, null);
                        }
                        Logger.info("unlocked");
                        lock.semaphore.release();
                    }
                };
                serverListTask.start(taskData);
            }
        }, callback);
    }

    @Override
    public void logout() {
        // Clears the user, token, status and access point and posts a status event, even if the
        // server request later fails. With a refresh token, the logout request's handler releases
        // the permit; without one, the end of this action releases it.
        runLocked(new Runnable() {
            @Override
            public void run() {
                Logger.info();
                final RequestCallbacks.EmptyCallback callback = null;
                String refreshToken = LoginKeys.getInstance().refreshTokenKey.get();
                if (!StringUtils.isEmpty(refreshToken)) {
                    RequestDispatcher.enqueue(new LogoutRequest(refreshToken, new ObjectResultHandler(true) {
                        @Override
                        protected void onSuccess(final JsonObject data) {
                            super.onSuccess(data);
                            if (callback != null) {
                                callback.onSuccess((Object) null);
                            }
                            Logger.info("unlocked");
                            lock.semaphore.release();
                        }

                        @Override
                        protected void onFailure(final int innerError, final JsonObject result) {
                            super.onFailure(innerError, result);
                            if (callback != null) {
                                callback.onFailure(0, null);
                            }
                            Logger.info("unlocked");
                            lock.semaphore.release();
                        }
                    }));
                }
                LoginKeys.getInstance().userKey.set(null);
                LoginKeys.getInstance().tokenKey.set(null);
                LoginKeys.getInstance().statusKey.set(null);
                LoginHost.getInstance();
                LoginHost.applyLogin(null);

                ServiceHolder.getInstance();
                ServiceHolder.getEventBus().post(new LoginStatusEvent());

                if (StringUtils.isEmpty(refreshToken)) {
                    // 无需请求服务端时直接释放锁
                    Logger.info("unlocked");
                    lock.semaphore.release();
                }
            }
        }, null);
    }

    /**
     * What logout() does, for login(), which holds the lock: logout() would wait for it, run after
     * the new login and end that one instead of the old account's session.
     */
    private void logoutHoldingLock() {
        String refreshToken = LoginKeys.getInstance().refreshTokenKey.get();
        if (!StringUtils.isEmpty(refreshToken)) {
            // The server call's result never touches the permit, which the enclosing login still
            // holds.
            RequestDispatcher.enqueue(new LogoutRequest(refreshToken, new ObjectResultHandler(true)));
        }
        LoginKeys.getInstance().userKey.set(null);
        LoginKeys.getInstance().tokenKey.set(null);
        LoginKeys.getInstance().statusKey.set(null);
        LoginHost.getInstance();
        LoginHost.applyLogin(null);
        ServiceHolder.getInstance();
        ServiceHolder.getEventBus().post(new LoginStatusEvent());
    }

    @Override
    public final LoginStatus getState() {
        // A missing status code counts as LOGGED_OUT.
        Integer code = LoginKeys.getInstance().statusKey.get();
        return code != null ? LoginApi.LoginStatus.fromCode(code) : LoginApi.LoginStatus.LOGGED_OUT;
    }

    @Override
    public final UserInfo getUserInfo() {
        return userInfo;
    }


    @Override
    public final JsonArray getServers() {
        return servers;
    }

    @Override
    public final boolean isLoggedIn() {
        return getState() == LoginApi.LoginStatus.LOGGED_IN;
    }

    @Override
    public final boolean isLoggedOut() {
        return getState() == LoginApi.LoginStatus.LOGGED_OUT;
    }

    @Override
    public void relogin(final RequestCallbacks.Adapter callback) {
        refreshToken(callback);
    }

    @Override
    public void fetchLoginResult(final RequestCallbacks.EmptyCallback callback) {
        loadUser(callback);
    }

    @Override
    public LoginStatus getLoginStatus() {
        return getState();
    }

    @Override
    public JsonArray getLoginResult() {
        return getServers();
    }

    @Override
    public boolean isConnected() {
        return isLoggedIn();
    }

    @Override
    public boolean isHasLogout() {
        return isLoggedOut();
    }

    @Override
    public boolean isRefreshingToken() {
        return lock.semaphore.availablePermits() == 0;
    }

    @Override
    public boolean isPcLoggedIn() {
        return PreferenceStore.isPcLoggedIn();
    }

    @Override
    public void clearPcLogin() {
        PreferenceStore.savePcLoginKey(null);
        PreferenceStore.savePcLoginPath(null);
    }

}
