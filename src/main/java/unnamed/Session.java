package unnamed;

/**
 * The session SessionStore hands out; callers wait until it is ready.
 */
public interface Session {
    boolean isReady();
}
