package unnamed;

import android.graphics.Bitmap;

/**
 * Told when an image load starts, fails, completes or is cancelled.
 */
public interface LoadingListener {
    void onLoadingStarted();

    void onLoadingFailed();

    void onLoadingComplete(Bitmap loadedImage);

    void onLoadingCancelled();
}
