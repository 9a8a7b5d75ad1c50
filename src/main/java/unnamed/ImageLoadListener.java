package unnamed;

import android.graphics.Bitmap;

/**
 * Told when an image load starts, fails or completes.
 */
public interface ImageLoadListener {
    void onLoadStarted();

    void onLoadFailed();

    void onLoadComplete(Bitmap bitmap);

    void onLoadCancelled();
}
