package unnamed;

/**
 * Hands out the app-wide ImageLoader (to configure it once at start-up).
 */
public final class ImageLoaderHolder {

    private ImageLoaderHolder() {
    }

    public static ImageLoader getInstance() {
        return ImageLoader.getInstance();
    }
}
