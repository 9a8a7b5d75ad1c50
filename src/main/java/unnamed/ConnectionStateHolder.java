/*
 * Holds a push connection's state and the time it last changed. Each setState notifies local
 * observers and posts the new enum value on the shared event bus.
 */
package unnamed;

public final class ConnectionStateHolder extends ObservableState {
    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    private ConnectionState state = ConnectionState.DISCONNECTED;
    private long stateTime = 0;

    public ConnectionState getState() {
        return state;
    }

    public void setState(ConnectionState state) {
        this.state = state;
        getNotifier().notifyChanged();
        ServiceHolder.getInstance().getEventBus().post(state);
    }

    /**
     * Elapsed-realtime millis that the owner sets alongside setState; setState itself leaves it
     * unchanged.
     */
    final long getStateTime() {
        return stateTime;
    }

    final void setStateTime(long stateTime) {
        this.stateTime = stateTime;
    }
}
