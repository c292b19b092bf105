package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding images at a reduced size, and watching the memory that they take.
 */
public class BitmapUtils {

    /** Logs the memory in use; past three quarters of the limit the image caches are emptied. */
    public static void memoryCheck() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        DLog.v("Memory", "In use: " + used / 1024 + " KB of " + runtime.maxMemory() / 1024 + " KB");
        if (used > runtime.maxMemory() / 4 * 3) {
            ImageCache.clearCache();
        }
    }

    public static void memoryCheck(Bitmap bitmap) {
        DLog.v("Memory", "Bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + ": " + bitmap.getByteCount() / 1024 + " KB");
        memoryCheck();
    }

    /** The image in the file with 1/sampleSize of its width and height, or null. */
    public static Bitmap decodeFile(String path, int sampleSize) {
        return path == null ? null : BitmapFactory.decodeFile(path, options(sampleSize));
    }

    public static Bitmap decodeByteArray(byte[] data, int sampleSize) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options(sampleSize));
    }

    private static BitmapFactory.Options options(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return options;
    }
}
