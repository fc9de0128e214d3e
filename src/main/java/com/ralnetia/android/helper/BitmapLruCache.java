/*
 * Adapts an LruCache keyed by image URL to Volley's ImageCache, so ImageLoader stores and reads
 * decoded bitmaps by URL.
 */
package com.ralnetia.android.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache kept in memory, sized in kilobytes of bitmap data.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSizeInKilobytes) {
        super(maxSizeInKilobytes);
    }

    /**
     * An eighth of the memory this process may use, in kilobytes.
     */
    public static int getDefaultLruCacheSize() {
        // Example: a maximum of 64 MB gives 65536 KB / 8 = 8192.
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Integer division rounds down, so a bitmap under 1 KB counts as 0 toward the limit.
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
