/*
 * Deletes the files inside the app's internal cache, external cache, shared-preferences and files
 * directories. clearAll runs all four, with the external cache cleared only when storage is
 * mounted.
 */
package com.elvovia.newvair.mycode.input;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheCleaner {
    /**
     * 清除内部缓存(/data/data/包/cache)
     *
     * @param context
     */
    public static void clearCache(Context context) {
        clearDirectory(context.getCacheDir());
    }

    /**
     * Deletes only the direct children of the directory. File.delete fails on a non-empty
     * directory, so subfolders that hold files remain. Failed deletes are ignored, because the
     * boolean result is not checked.
     */
    private static void clearDirectory(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
    }

    /**
     * 清除 Shared Preferences
     *
     * @param context
     */
    public static void clearSharedPrefs(Context context) {
        // The shared-prefs path is built by hand from the package name under /data/data, because
        // Context has no getter for that directory.
        File dir = new File("/data/data/" + context.getPackageName() + "/shared_prefs");
        clearDirectory(dir);
    }

    /**
     * 清除/data/data/包/files
     *
     * @param context
     */
    public static void clearFiles(Context context) {
        clearDirectory(context.getFilesDir());
    }

    /**
     * 清除/SDCard/Android/data/package_name/cache
     *
     * @param context
     */
    public static void clearExternalCache(Context context) {
        // The state must be exactly MEDIA_MOUNTED, so storage that is read-only, removed or
        // unmounted is skipped.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            clearDirectory(context.getExternalCacheDir());
        }
    }


    /**
     * 清除Cache
     *
     * @param context
     */
    public static void clearAll(Context context) {
        clearCache(context);
        clearExternalCache(context);
        clearSharedPrefs(context);
        clearFiles(context);
    }
}
