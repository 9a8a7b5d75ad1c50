package unnamed;

/**
 * A request could not be built from the given input.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
