package unnamed;

import com.telvilix.mhsdk.conf.ConferenceManager2;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ServiceHolderMembersInjector implements MembersInjector<ServiceHolder> {
    private final Provider<LoginApi> loginApiProvider;
    private final Provider<ParticipantService> participantServiceProvider;
    private final Provider<GroupManager> groupManagerProvider;
    private final Provider<Repository> repositoryProvider;
    private final Provider<ConferenceManager2> conferenceManagerProvider;
    private final Provider<PushChannel> pushChannelProvider;

    private ServiceHolderMembersInjector(Provider<LoginApi> loginApiProvider,
                                         Provider<ParticipantService> participantServiceProvider,
                                         Provider<GroupManager> groupManagerProvider,
                                         Provider<Repository> repositoryProvider,
                                         Provider<ConferenceManager2> conferenceManagerProvider,
                                         Provider<PushChannel> pushChannelProvider) {
        this.loginApiProvider = loginApiProvider;
        this.participantServiceProvider = participantServiceProvider;
        this.groupManagerProvider = groupManagerProvider;
        this.repositoryProvider = repositoryProvider;
        this.conferenceManagerProvider = conferenceManagerProvider;
        this.pushChannelProvider = pushChannelProvider;
    }

    public static MembersInjector<ServiceHolder> create(Provider<LoginApi> loginApiProvider,
                                                        Provider<ParticipantService> participantServiceProvider,
                                                        Provider<GroupManager> groupManagerProvider,
                                                        Provider<Repository> repositoryProvider,
                                                        Provider<ConferenceManager2> conferenceManagerProvider,
                                                        Provider<PushChannel> pushChannelProvider) {
        return new ServiceHolderMembersInjector(loginApiProvider, participantServiceProvider,
                groupManagerProvider, repositoryProvider, conferenceManagerProvider, pushChannelProvider);
    }

    @Override
    public void injectMembers(ServiceHolder instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.loginApi = loginApiProvider.get();
        instance.participantService = participantServiceProvider.get();
        instance.groupManager = groupManagerProvider.get();
        instance.repository = repositoryProvider.get();
        instance.conferenceManager = conferenceManagerProvider.get();
        instance.pushChannel = pushChannelProvider.get();
    }
}
