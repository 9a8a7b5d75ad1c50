package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory by image URI, up to an eighth of the heap.
 */
public final class ImageMemoryCache extends LruCache<String, Bitmap> {

    public ImageMemoryCache() {
        super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
