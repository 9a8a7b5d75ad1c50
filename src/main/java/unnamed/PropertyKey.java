package unnamed;

/**
 * Key of an observable property (enums such as Conference.ConferenceEvent implement it); changes
 * are reported per key through Dispatcher.propertyChanged.
 */
public interface PropertyKey {
}
