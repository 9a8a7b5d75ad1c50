package unnamed;

/**
 * Renews the access token from the stored refresh token.
 */
public final class SessionTask extends LoginBaseTask {

    private static final JsonMapper gson = new JsonMapperBuilder().applyDefaults().applyCustomizations().build();

    SessionTask(final ChainHandler<LoginTaskData> next) {
        super(next);
    }

    @Override
    protected final void onHandle() {

        String refreshToken = LoginKeys.getInstance().refreshTokenKey.get();
        RefreshTokenRequest tokenRequest = new RefreshTokenRequest(refreshToken, this);
        RequestDispatcher.enqueue(tokenRequest);
    }

    @Override
    public final void onRawResponse(final HttpCall call, final HttpResponse response,
                                    final String responseAsString) {
        super.onRawResponse(call, response, responseAsString);
        finish();
    }

    @Override
    public final void onResponse(final HttpCall call, final HttpResponse response, final ResultItem resultItem) {
        super.onResponse(call, response, resultItem);
        context.tokenInfo = gson.fromJson(resultItem, LoginToken.class);
        // Only the access token is replaced; the stored refresh token is kept.
        LoginKeys.getInstance().tokenKey.set(context.tokenInfo.getToken());
        proceed();
    }

}
