package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base disk cache interface
 *
 * @see ExtendedDiskCache
 * @see AbstractDiskCache
 */
@Deprecated
public interface DiskCache {
    /**
     * Returns the cache file for the given image URI
     *
     * @return File of the image in the disk cache
     */
    File getFile(String imageUri);

    /**
     * Saves image stream in disk cache.
     *
     * @param imageUri    Original image URI
     * @param imageStream Image stream
     * @param listener    Listener for saving progress
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disk cache.
     * @throws IOException
     */
    boolean putStream(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    /**
     * Saves bitmap in disk cache.
     *
     * @param imageUri Original image URI
     * @param bitmap   Image bitmap used for saving in disk cache
     * @return <b>true</b> - if bitmap was saved successfully; <b>false</b> - if bitmap wasn't saved in disk cache.
     * @throws IOException
     */
    boolean putBitmap(String imageUri, Bitmap bitmap) throws IOException;
}
