package unnamed;

/**
 * A read or write on an AbstractTransport failed. The byte arguments are the failure type (0: the
 * other side has closed).
 */
public class TransportException extends Exception {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(String message, byte type) {
        super(message);
    }

    public TransportException(byte type) {
        super("transport closed");
    }

    public TransportException(Throwable cause) {
        super(cause);
    }
}
