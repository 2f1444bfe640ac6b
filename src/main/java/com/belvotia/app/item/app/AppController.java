/*
 * Keeps the application object in a static field from onCreate onward and gives every screen the
 * same lazily built Volley RequestQueue and ImageLoader. The ImageLoader sends its requests
 * through that queue and keeps decoded bitmaps in an in-memory LRU cache keyed by URL. Both
 * addToRequestQueue methods tag the request before queueing it so it can be cancelled by tag.
 */
package com.belvotia.app.item.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue and image loader that every screen shares.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Null until Application.onCreate has run, so getInstance must not be used before then.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Decoded images are kept in memory, up to an eighth of the heap.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                // Sizes are counted in bytes, which makes the constructor's limit a byte count.
                // For example, an 8x8 ARGB_8888 bitmap counts 8 × 8 × 4 = 256 bytes, and a 256 MB
                // heap gives a limit of about 32 MB.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            // The loader sends image requests through the same queue as every other request, so
            // stopping that queue holds image loads too.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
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
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Tags let a caller drop a group of requests with the queue's cancelAll; the overload
        // below uses the class name as a default tag.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
