package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Directories for cached files.
 */
public final class StorageDirs {

    private StorageDirs() {
    }

    /**
     * dir under the external storage when it is mounted and can be made, else the app's cache
     * directory.
     */
    public static File getOwnCacheDirectory(Context context, String dir) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File cacheDir = new File(Environment.getExternalStorageDirectory(), dir);
            if (cacheDir.isDirectory() || cacheDir.mkdirs()) {
                return cacheDir;
            }
        }
        return context.getCacheDir();
    }
}
