package unnamed;

public final class GroupProvider implements InstanceFactory {
    private final PushModule module;

    /**
     * The module is ignored and the shared Publisher is always returned; a null instance throws
     * with this message.
     */
    @Override
    public final Object get() {
        return (PushChannel) Checks.checkNotNull(Publisher.getInstance(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private GroupProvider(PushModule module) {
        // This check runs only when Java assertions are enabled.
        assert module != null;
        this.module = module;
    }

    public static InstanceFactory<PushChannel> create(PushModule module) {
        return new GroupProvider(module);
    }
}
