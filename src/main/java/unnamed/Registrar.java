package unnamed;

/**
 * Something listeners subscribe to, each with a thread mode and delay.
 */
public interface Registrar {

    void register(ConferenceListener listener, ThreadMode2 threadMode, long notifyDelayMs);
    void unregister(ConferenceListener listener);
}
