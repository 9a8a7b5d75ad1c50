/*
 * Dagger factory whose get() returns the Publisher singleton as a PushChannel and fails with the
 * given message if that instance were null.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupProvider implements Factory {
    private final SettingsModule module;

    @Override
    public final Object get() {
        return (PushChannel) Preconditions.checkNotNull(Publisher.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private GroupProvider(SettingsModule module) {
        assert module != null;
        this.module = module;
    }

    /**
     * This is the only way to build the factory, because the constructor is private.
     */
    public static Factory<PushChannel> create(SettingsModule module) {
        return new GroupProvider(module);
    }
}
