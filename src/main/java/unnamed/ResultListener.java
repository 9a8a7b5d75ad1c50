package unnamed;

/**
 * Marker for listeners of JSON results of type T.
 */
public interface ResultListener<T> {
}
