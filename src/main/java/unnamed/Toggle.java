package unnamed;

/**
 * Event that switches a feature on or off (posted on the event bus, e.g. FixedToggle).
 */
public interface Toggle {
    boolean getValue();
}
