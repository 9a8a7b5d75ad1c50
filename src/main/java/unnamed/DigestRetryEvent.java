package unnamed;

/**
 * Posted after a digest challenge succeeds or fails; DigestLoginTask.digestEnabled holds the outcome.
 */
public final class DigestRetryEvent {
}
