package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Images by address, fetched on a worker thread and kept in memory up to a size. Each kind of image
 * (ThumbnailCache, WallpaperCache) has a cache of its own.
 */
public class ImageCache {

    public interface ImageCacheListener {
        /** bitmap is null when the image could not be had; data is what the request passed on. */
        void onImageRetreived(String url, Bitmap bitmap, Object data);
    }

    private static final List<ImageCache> caches = new ArrayList<>();

    private final LruCache<String, Bitmap> images;

    protected ImageCache(int maxBytes) {
        images = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        synchronized (caches) {
            caches.add(this);
        }
    }

    /** Empties every image cache. */
    public static void clearCache() {
        synchronized (caches) {
            for (ImageCache cache : caches) {
                cache.clear();
            }
        }
    }

    protected void clear() {
        images.evictAll();
    }

    protected Bitmap cached(String url) {
        return url == null ? null : images.get(url);
    }

    /** Hands the image to the listener through the handler, from memory or else once fetched. */
    protected void retreive(final Handler handler, final String url, final ImageCacheListener listener, final Object data) {
        Bitmap bitmap = cached(url);
        if (bitmap != null) {
            deliver(handler, url, bitmap, listener, data);
            return;
        }
        new Thread(() -> {
            Connection connection = ConnectionFactory.getConnectionNoParameters(url);
            Bitmap image = connection.dataValid
                    ? BitmapFactory.decodeByteArray(connection.data, 0, connection.data.length) : null;
            if (image != null) {
                images.put(url, image);
            }
            deliver(handler, url, image, listener, data);
        }).start();
    }

    private static void deliver(Handler handler, final String url, final Bitmap bitmap,
                                final ImageCacheListener listener, final Object data) {
        Runnable callback = () -> listener.onImageRetreived(url, bitmap, data);
        if (handler != null) {
            handler.post(callback);
        } else {
            callback.run();
        }
    }
}
