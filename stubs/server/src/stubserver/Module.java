package stubserver;

/** One area's endpoints; register() adds its routes to the server (see StubServer). */
public interface Module {
    void register(StubServer server);
}
