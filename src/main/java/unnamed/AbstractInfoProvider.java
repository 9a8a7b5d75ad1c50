package unnamed;

/**
 * A source of the device id, named after what it reads (e.g. "imei").
 */
public abstract class AbstractInfoProvider {

    private final String name;

    protected AbstractInfoProvider(String name) {
        this.name = name;
    }

    /**
     * The id, or null when this source cannot tell it.
     */
    public abstract String getDeviceId();
}
