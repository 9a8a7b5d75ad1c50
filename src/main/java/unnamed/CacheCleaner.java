/*
 * Empties the app's internal cache, external cache and databases directories by deleting each
 * directory's direct children. getInstance must run once before any clear method, because the
 * static methods read the context it stores, and only the first call's context is kept.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class CacheCleaner {
    private static Context appContext;

    private static CacheCleaner instance;

    private CacheCleaner() {
    }

    public static CacheCleaner getInstance(Context appContext) {
        if (CacheCleaner.instance == null) {
            CacheCleaner.appContext = appContext;
            CacheCleaner.instance = new CacheCleaner();
        }

        return instance;
    }

    public static void clearInternalCache() {
        deleteFiles(appContext.getCacheDir());
    }

    public static void clearExternalCache() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            deleteFiles(appContext.getExternalCacheDir());
        }
    }

    public static void clearDatabases() {
        File databaseDir = new File("/data/data/" + appContext.getPackageName() + "/databases");
        deleteFiles(databaseDir);
    }

    /**
     * A null, missing or non-directory argument is skipped. Only direct children are deleted, and
     * File.delete returns false for a non-empty subdirectory, so such entries remain.
     */
    private static void deleteFiles(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            for (File f : file.listFiles()) {
                f.delete();
            }
        }
    }
}
