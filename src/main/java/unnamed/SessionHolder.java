package unnamed;

/**
 * Keeps a reference to the push connection it was created with.
 */
public final class SessionHolder {
    private PushConnection session;

    /**
     * The connection is stored exactly as passed in; null is not rejected.
     */
    SessionHolder(PushConnection session) {
        this.session = session;
    }
}
