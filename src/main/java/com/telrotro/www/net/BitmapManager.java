/*
 * Process-wide holder of one Volley ImageLoader. The loader uses the shared RequestManager queue
 * and an in-memory LRU bitmap cache. getInstance is synchronized, so concurrent first callers get
 * the same instance, built from the application context.
 */
package com.telrotro.www.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片加载：Volley ImageLoader with an in-memory cache of an eighth of the heap.
 */
public class BitmapManager {

    private static BitmapManager mInstance;
    private final ImageLoader mImageLoader;

    public static synchronized BitmapManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new BitmapManager(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private BitmapManager(Context ctx) {
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                (int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // ImageLoader reads this cache before requesting and stores each decoded bitmap into it
        // afterwards.
        mImageLoader = new ImageLoader(RequestManager.getInstance(ctx).getRequestQueue(),
                new ImageLoader.ImageCache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
