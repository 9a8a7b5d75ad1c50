/*
 * Stores cache entries as files named by the name generator, either copied from an input stream or
 * compressed from a bitmap. Both writes go to a sibling ".tmp" file first. That file is renamed
 * onto the final name only after a successful write, so a reader of getFile never sees a partial
 * entry; on failure the temp file is deleted. Each call resolves the directory afresh: the main
 * directory, created if missing, or the reserve one when that creation fails.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base disk cache implementation. Files are named by the {@link FileNameGenerator}
 * and stored in the cache directory, or in the reserve directory if the cache
 * directory can't be created.
 */
public abstract class AbstractDiskCache implements ExtendedDiskCache {

    /**
     * Default compress format of the {@link Bitmap} when saving into Cache
     */
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    protected final File cacheDir;

    /**
     * Fallback directory, used only when cacheDir is missing and cannot be created; may be null.
     */
    protected final File reserveCacheDir;
    protected final FileNameGenerator fileNameGenerator;

    /**
     * Used both as the buffered stream size and as the chunk size handed to IoUtils.copy.
     */
    protected int bufferSize = 32 * 1024; // 32 Kb
    protected Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    /**
     * Passed to Bitmap.compress; PNG, the default format, is lossless and ignores it.
     */
    protected int quality = 100;

    /**
     * @param cacheDir          Directory for file caching
     * @param reserveCacheDir null-ok
     * @param fileNameGenerator {@linkplain FileNameGenerator Name generator} for cached files
     */
    public AbstractDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    /**
     * Returns the path whether or not the file exists, and may create the cache directory as a
     * side effect of resolving it.
     */
    @Override
    public final File getFile(String key) {
        return resolveFile(key);
    }

    @Override
    public final boolean putStream(String key, InputStream is, IoUtils.CopyListener listener) throws IOException {
        File f = resolveFile(key);
        File tmpFile = new File(f.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                // loaded stays false if the copy returns false or throws, which makes the finally
                // block delete the temp file.
                loaded = IoUtils.copy(is, os, listener, bufferSize);
            } finally {
                IoUtils.close(os);
            }
        } finally {
            // The input stream is closed in every case, including when the copy throws, so callers
            // hand over ownership of it.
            IoUtils.close(is);
            // A failed rename also counts as failure, so the temp file is removed and whatever
            // already sits at the final path is left as it was.
            if (loaded && !tmpFile.renameTo(f)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    @Override
    public final boolean putBitmap(String key, Bitmap bitmap) throws IOException {
        File file = resolveFile(key);
        File tmpFile = new File(file.getAbsolutePath() + ".tmp");

        // Opened outside the try block: if this throws, no cleanup runs and the bitmap is not
        // recycled.
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        boolean savedSuccessfully = false;
        try {
            savedSuccessfully = bitmap.compress(compressFormat, quality, os);
        } finally {
            IoUtils.close(os);
            if (savedSuccessfully && !tmpFile.renameTo(file)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }
        // Recycled after any completed attempt, successful or not, so callers must not draw the
        // bitmap afterwards; skipped only when an exception escapes.
        bitmap.recycle();
        return savedSuccessfully;
    }

    private File resolveFile(String key) {
        String fileName = fileNameGenerator.generate(key);
        File dir = cacheDir;
        // If both directories fail, the returned path still points into cacheDir and the later
        // write fails there.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }

}
