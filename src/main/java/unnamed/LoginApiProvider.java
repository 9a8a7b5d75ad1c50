/*
 * Dagger factory that hands out the LoginService singleton as LoginApi. It fails with a message if
 * that instance were null.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoginApiProvider implements Factory {

    private final LoginModule module;

    @Override
    public final Object get() {
        return (LoginApi) Preconditions.checkNotNull(LoginService.getInstance(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    private LoginApiProvider(final LoginModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<LoginApi> create(final LoginModule module) {
        return new LoginApiProvider(module);
    }

}
