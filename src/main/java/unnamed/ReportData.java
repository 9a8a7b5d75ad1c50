package unnamed;

/**
 * Base of the JSON beans a report carries (device keys and details); gson serializes the
 * subclass's fields.
 */
public abstract class ReportData {
}
