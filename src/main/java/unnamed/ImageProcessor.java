package unnamed;

import android.graphics.Bitmap;

/**
 * Applied to each decoded image before it is handed out; this one hands it on unchanged.
 */
public class ImageProcessor {
    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }
}
