/*
 * Keeps one shared cache for large images, with static lookups and its own clearCache. Unlike
 * ImageCache.clearCache, that method empties only this cache.
 */
package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Large images such as full-screen previews.
 */
public class WallpaperCache extends ImageCache {

    private static final WallpaperCache wallpapers = new WallpaperCache();

    private WallpaperCache() {
        // 16 × 1024 × 1024 = 16,777,216 bytes. Past this, least recently used bitmaps are evicted.
        super(16 * 1024 * 1024);
    }

    /** Empties this cache only. */
    public static void clearCache() {
        wallpapers.clear();
    }

    /**
     * Checks memory only and never fetches. A null url reads as absent.
     */
    public static boolean containsImageForUrl(String url) {
        return wallpapers.cached(url) != null;
    }

    public static Bitmap cachedImageForUrl(String url) {
        return wallpapers.cached(url);
    }

    public static void retreiveImage(Handler handler, String url, ImageCacheListener listener, Object data) {
        wallpapers.retreive(handler, url, listener, data);
    }
}
