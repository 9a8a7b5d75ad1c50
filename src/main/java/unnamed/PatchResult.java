package unnamed;

/**
 * Outcome of PatchLoader.load: success, or an error code with its cause.
 */
public final class PatchResult {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_NOT_FOUND = 1;
    public static final int ERROR_LOAD = 2;

    private final boolean success;
    private final int errorCode;
    private final Throwable exception;

    PatchResult(boolean success, int errorCode, Throwable exception) {
        this.success = success;
        this.errorCode = errorCode;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getException() {
        return exception;
    }
}
