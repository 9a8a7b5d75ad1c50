package unnamed;

/**
 * Holds the one CallListener the application sets at start.
 */
public final class CallListenerHolder {
    private static volatile CallListener listener;

    private CallListenerHolder() {
    }

    public static void setListener(CallListener callListener) {
        listener = callListener;
    }

    public static CallListener getListener() {
        return listener;
    }
}
