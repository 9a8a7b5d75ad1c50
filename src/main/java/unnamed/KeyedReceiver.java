package unnamed;

/**
 * Receives changes one at a time, per property key or item.
 */
public interface KeyedReceiver<T extends Registrar> extends ConferenceListener {

    void onPropertyChanged(T registrar, PropertyKey key);
    void onAdded(T registrar, Object item);
    void onRemoved(T registrar, Object item);
}
