/*
 * Dagger factory that supplies the ConferenceManager2 singleton, failing with Dagger's
 * null-provision message when ConferenceManager.getInstance() returns null.
 */
package com.telvilix.mhsdk.conf;

import dagger.internal.Factory;
import dagger.internal.Preconditions;


public final class ConfProvider implements Factory {
    private final ConfigHolder config;

    /**
     * The stored config plays no part here; each call returns whatever the singleton lookup gives.
     */
    @Override
    public final Object get() {
        return (ConferenceManager2) Preconditions.checkNotNull(ConferenceManager.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private ConfProvider(ConfigHolder config) {
        assert config != null;
        this.config = config;
    }

    /**
     * Only way to build one, since the constructor is private.
     */
    public static Factory<ConferenceManager2> create(ConfigHolder config) {
        return new ConfProvider(config);
    }
}
