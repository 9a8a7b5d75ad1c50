package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

import dalvik.system.DexClassLoader;

/**
 * Loads a downloaded patch apk into the process with a class loader over the app's own.
 */
public final class PatchLoader {

    private PatchLoader() {
    }

    public static PatchResult load(Context context, String path) {
        File apk = new File(path);
        if (!apk.isFile()) {
            return new PatchResult(false, PatchResult.ERROR_NOT_FOUND, new FileNotFoundException(path));
        }
        try {
            File optimized = context.getDir("patch_odex", Context.MODE_PRIVATE);
            new DexClassLoader(apk.getAbsolutePath(), optimized.getAbsolutePath(), null, context.getClassLoader());
            return new PatchResult(true, PatchResult.ERROR_NONE, null);
        } catch (Throwable e) {
            return new PatchResult(false, PatchResult.ERROR_LOAD, e);
        }
    }
}
