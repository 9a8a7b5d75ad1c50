/*
 * Dagger members injector that fills PushKeeper.settings from a LoginApi provider; create builds
 * it, and injectMembers rejects a null target with NullPointerException.
 */
package unnamed;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PushKeeperMembersInjector implements MembersInjector<PushKeeper> {
    private final Provider<LoginApi> settingsProvider;

    @Override
    public void injectMembers(PushKeeper instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else instance.settings = settingsProvider.get();
    }

    private PushKeeperMembersInjector(Provider<LoginApi> settingsProvider) {
        // The assert only runs with JVM assertions enabled; otherwise a null provider fails later,
        // at get().
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
    }

    public static MembersInjector<PushKeeper> create(Provider<LoginApi> settingsProvider) {
        return new PushKeeperMembersInjector(settingsProvider);
    }
}
