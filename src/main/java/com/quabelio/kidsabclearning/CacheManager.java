/*
 * A single shared in-memory store of bitmaps, created on first use and looked up by string key.
 * Its LruCache counts every entry's size in kilobytes against a budget fixed when the instance is
 * built.
 */
package com.quabelio.kidsabclearning;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps inference results in memory, keyed by source, crop and filter. The least recently used
 * bitmaps go first once they hold an eighth of the heap.
 */
public class CacheManager {
    /**
     * Created lazily by getInstance and then kept for the whole process.
     */
    private static CacheManager instance;
    private final LruCache<String, Bitmap> cache;

    private CacheManager() {
        // Budget in kilobytes; a 256 MB heap gives 262144 / 8 = 32768 KB.
        int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Whole kilobytes rounded down; a 1080 x 1080 ARGB_8888 bitmap is 4665600 bytes,
                // or 4556 KB, so about seven of them fill a 32768 KB budget.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized, so two threads calling at once can't build two caches.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void setBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
