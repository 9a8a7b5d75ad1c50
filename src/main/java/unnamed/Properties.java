package unnamed;

/**
 * Markers for property values.
 */
public final class Properties {
    /**
     * Stands for a property that has no value (was reset).
     */
    public static final Object UNSET = new Object();

    private Properties() {
    }
}
