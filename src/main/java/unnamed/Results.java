package unnamed;

/**
 * Result types of requests.
 */
public final class Results {

    /**
     * The result of a request whose reply has no body to parse.
     */
    public static final class Empty {
        public static final Empty INSTANCE = new Empty();

        private Empty() {
        }
    }

    private Results() {
    }
}
