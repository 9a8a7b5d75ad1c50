package unnamed;

/**
 * Extended disk cache interface
 */
public interface ExtendedDiskCache extends DiskCache {
}
