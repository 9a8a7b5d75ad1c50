/*
 * Dependency-injection component that wires six modules into providers and member injectors for
 * PushKeeper and ServiceHolder. Builder collects the modules. build() fills in defaults for the
 * login, conf and settings modules and throws IllegalStateException when the session, app or
 * network module is missing. initialize then creates each provider once, and the ServiceHolder
 * injector shares the login provider with the PushKeeper injector. inject only forwards to those
 * injectors, so it works only on a component made by build.
 */
package unnamed;

import com.telvilix.mhsdk.conf.ConfProvider;
import com.telvilix.mhsdk.conf.ConferenceManager2;
import com.telvilix.mhsdk.conf.ConfigHolder;
import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerServiceComponent
    implements ServiceComponent
{
    private Provider<LoginApi> loginApiProvider;
    private MembersInjector<PushKeeper> pushKeeperMembersInjector;
    /**
     * Despite its name, this provides the ParticipantService from the session module.
     */
    private Provider<ParticipantService> configProvider;
    private Provider<GroupManager> groupManagerProvider;
    private Provider<Repository> repositoryProvider;
    private Provider<ConferenceManager2> conferenceManagerProvider;
    private Provider<PushChannel> pushChannelProvider;
    private MembersInjector<ServiceHolder> serviceHolderMembersInjector;

    /**
     * Called only from Builder.build, after the required modules have been checked.
     */
    private DaggerServiceComponent(Builder builder)
    {
        assert builder != null;
        initialize(builder);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    private void initialize(final Builder builder)
    {
        // Created first because the PushKeeper injector, and later the ServiceHolder injector,
        // take it as an argument.
        this.loginApiProvider = LoginApiProvider.create(builder.loginModule);
        this.pushKeeperMembersInjector = PushKeeperMembersInjector.create(loginApiProvider);
        this.configProvider = SessionModuleProvideFactory.create(builder.sessionModule);
        this.groupManagerProvider = AppModuleProvideFactory.create(builder.appModule);
        this.repositoryProvider =
            RepositoryModule_ProvideRepositoryFactory.create(builder.networkModule);
        this.conferenceManagerProvider = ConfProvider.create(builder.confModule);
        this.pushChannelProvider = GroupProvider.create(builder.settingsModule);
        // The arguments go in the order login, participant, group manager, repository, conference
        // manager, push channel; the injector's create must take them in this same order.
        this.serviceHolderMembersInjector = ServiceHolderMembersInjector.create(
          loginApiProvider, configProvider, groupManagerProvider, repositoryProvider,
          conferenceManagerProvider, pushChannelProvider);
    }

    @Override
    public final void inject(PushKeeper pushKeeper)
    {
        pushKeeperMembersInjector.injectMembers(pushKeeper);
    }

    @Override
    public final void inject(ServiceHolder serviceHolder)
    {
        serviceHolderMembersInjector.injectMembers(serviceHolder);
    }

    public static final class Builder
    {
        private LoginModule loginModule;
        private SessionModule sessionModule;
        private AppModule appModule;
        private RepositoryModule networkModule;
        /**
         * A ConfigHolder serves as the conference module, and ConfProvider reads from it.
         */
        private ConfigHolder confModule;
        private SettingsModule settingsModule;

        private Builder()
        {
        }

        /**
         * The checks run in field order, so when several modules are missing, the session module
         * is the one reported.
         */
        public final ServiceComponent build()
        {
            if (this.loginModule == null) {
                // The login, conf and settings modules get fresh defaults when unset. No setter
                // exists for the login module, so it is always the default.
                this.loginModule = new LoginModule();
            }
            if (this.sessionModule == null) {
                throw new IllegalStateException(
                    SessionModule.class.getCanonicalName() + " must be set");
            }
            if (this.appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            if (this.networkModule == null) {
                throw new IllegalStateException(
                    RepositoryModule.class.getCanonicalName() + " must be set");
            }
            if (this.confModule == null) {
                this.confModule = new ConfigHolder();
            }
            if (this.settingsModule == null) {
                this.settingsModule = new SettingsModule();
            }
            return new DaggerServiceComponent(this);
        }

        /**
         * Sets the settings module; a null argument fails in Preconditions.checkNotNull instead of
         * being stored.
         */
        public final Builder setDefaultModule(SettingsModule defaultModule)
        {
            this.settingsModule = Preconditions.checkNotNull(defaultModule);
            return this;
        }

        public final Builder setConfModule(ConfigHolder confModule)
        {
            this.confModule = Preconditions.checkNotNull(confModule);
            return this;
        }

        public final Builder setSessionModule(SessionModule sessionModule)
        {
            this.sessionModule = Preconditions.checkNotNull(sessionModule);
            return this;
        }

        public final Builder setAppModule(AppModule appModule)
        {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public final Builder setNetworkModule(RepositoryModule networkModule)
        {
            this.networkModule = Preconditions.checkNotNull(networkModule);
            return this;
        }
    }
}
