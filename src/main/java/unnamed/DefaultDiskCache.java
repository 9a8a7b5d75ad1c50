package unnamed;

import java.io.File;

/**
 * Disk cache that uses the {@link AbstractDiskCache} behaviour as is.
 *
 * @see AbstractDiskCache
 */
public final class DefaultDiskCache extends AbstractDiskCache {

    /**
     * @param cacheDir     Directory for file caching
     * @param reserveCacheDir null-ok
     * @param fileNameGenerator {@linkplain FileNameGenerator Name generator} for cached files
     */
    public DefaultDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        // Passes everything through unchanged; the base class rejects a null cacheDir or a null
        // fileNameGenerator with IllegalArgumentException.
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }


}
