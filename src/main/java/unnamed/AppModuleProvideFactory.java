package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModuleProvideFactory
    implements Factory<GroupManager>
{
    private final AppModule module;

    public static Factory<GroupManager> create(
        AppModule module)
    {
        return new AppModuleProvideFactory(module);
    }

    /**
     * Every call returns the manager held by the module. A null manager is passed to
     * Preconditions.checkNotNull at get() time, not at construction.
     */
    @Override
    public final GroupManager get()
    {
        return Preconditions.checkNotNull(
            module.getManager(),
            "Cannot return null from a non-@Nullable @Provides method");
    }

    private AppModuleProvideFactory(AppModule module)
    {
        assert module != null;
        this.module = module;
    }
}
