/*
 * Listener told of each changed key and each added or removed item, per sender.
 */
package unnamed;

public interface KeyedReceiver<T extends Registrar> extends ConferenceListener {

    void onPropertyChanged(Registrar registrar, PropertyKey key);
    void onAdded(Registrar registrar, Object item);
    void onRemoved(Registrar registrar, Object item);
}
