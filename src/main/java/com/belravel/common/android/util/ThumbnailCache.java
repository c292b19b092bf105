/*
 * Keeps one shared four-megabyte cache for thumbnails. It hands requests to ImageCache.retreive,
 * which answers from memory or fetches on a worker thread.
 */
package com.belravel.common.android.util;

import android.os.Handler;

/**
 * Small images such as list thumbnails.
 */
public class ThumbnailCache extends ImageCache {

    private static final ThumbnailCache thumbnails = new ThumbnailCache();

    private ThumbnailCache() {
        // The limit is counted in bitmap bytes: 4 × 1024 × 1024.
        super(4 * 1024 * 1024);
    }

    public static void retreiveImage(Handler handler, String url, ImageCacheListener listener, Object data) {
        thumbnails.retreive(handler, url, listener, data);
    }
}
