package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SessionModuleProvideFactory
    implements Factory<ParticipantService>
{
    private final SessionModule module;

    private SessionModuleProvideFactory(SessionModule module)
    {
        this.module = module;
    }

    public static Factory<ParticipantService> create(SessionModule module)
    {
        return new SessionModuleProvideFactory(module);
    }

    @Override
    public final ParticipantService get()
    {
        return Preconditions.checkNotNull(
            module.getParticipantService(),
            "Cannot return null from a non-@Nullable @Provides method");
    }
}
