/*
 * Registrar that lazily creates its own Dispatcher, with itself as owner, and hands subscriptions
 * to it.
 */
package unnamed;

public class DispatchingRegistrar implements Registrar {

    /**
     * Transient, so after Java deserialization it is null and getDispatcher makes a fresh one with
     * no subscribers.
     */
    private transient Dispatcher dispatcher;

    @Override
    public final void register(ConferenceListener receiver, ThreadMode2 threadMode, long notifyDelayMs) {
        getDispatcher().subscribe(receiver, threadMode, notifyDelayMs);
    }

    @Override
    public final void unregister(ConferenceListener receiver) {
        getDispatcher().unsubscribe(receiver);
    }

    public final Dispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher(this);
        }
        return dispatcher;
    }
}
