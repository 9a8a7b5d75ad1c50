package unnamed;

import javax.inject.Provider;

public final class PushKeeperMembersInjector implements aeq<PushKeeper> {
    private final Provider<LoginApi> settingsProvider;

    @Override
    public void a(PushKeeper instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else instance.settings = settingsProvider.get();
    }

    private PushKeeperMembersInjector(Provider<LoginApi> settingsProvider) {
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static aeq<PushKeeper> create(Provider<LoginApi> settingsProvider) {
        return new PushKeeperMembersInjector(settingsProvider);
    }
}
