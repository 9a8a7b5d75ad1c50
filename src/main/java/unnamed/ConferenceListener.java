package unnamed;

/**
 * A receiver that a Registrar delivers property changes to (see KeyedReceiver, BatchReceiver).
 */
public interface ConferenceListener {
}
