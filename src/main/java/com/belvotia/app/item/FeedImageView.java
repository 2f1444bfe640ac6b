/*
 * Shows a picture fetched by URL through a Volley ImageLoader, falling back to a default drawable
 * resource, and reports how each load ends to an optional observer. The only load state is
 * mImageContainer, the handle of the latest request; setImageUrl cancels it before starting
 * another, unless the URL is the same. setDefaultImageResId is best called before setImageUrl,
 * because a null bitmap, a failed load or a null URL all show whatever resource ID is stored at
 * that moment. The observer hears onSuccess only when a real bitmap arrives and onError only on a
 * failed request.
 */
package com.belvotia.app.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that loads its picture from a URL through a Volley ImageLoader and tells an
 * observer when the load ends.
 */
public class FeedImageView extends ImageView {

    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private ResponseObserver mObserver;
    /**
     * Stays 0 until setDefaultImageResId is called, and every fallback path passes it straight to
     * setImageResource.
     */
    private int mDefaultImageId;
    /**
     * Non-null from the moment a load starts, and it stays set after that load ends, until another
     * URL or a null URL replaces it.
     */
    private ImageLoader.ImageContainer mImageContainer;

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
        // The default is applied here only while no load is held, so a late call does not cover a
        // picture that is loading or already shown.
        if (mImageContainer == null) {
            setImageResource(defaultImage);
        }
    }

    /**
     * Starts loading url, dropping a load still running for another one. A null url shows the
     * default image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mImageContainer != null) {
            // The same URL keeps the current request, or its finished result, so binding a list
            // row again does not restart a load; a URL equal to a finished one is not fetched
            // again.
            if (url != null && url.equals(mImageContainer.getRequestUrl())) {
                return;
            }
            // Cancelling removes this view's listener from the old request, so a late reply for
            // the previous URL cannot overwrite the new picture.
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        if (url == null) {
            setImageResource(mDefaultImageId);
            return;
        }
        // The container comes back at once, and the listener can run before this call returns: on
        // a cache hit onResponse gets the bitmap with isImmediate true.
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // On a cache miss Volley first calls back with a null bitmap; the default is shown
                // as a placeholder, the observer is not told, and the real result follows in a
                // second call.
                if (response.getBitmap() == null) {
                    setImageResource(mDefaultImageId);
                    return;
                }
                setImageBitmap(response.getBitmap());
                if (mObserver != null) {
                    mObserver.onSuccess();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the default in place and reports onError, but
                // mImageContainer still holds this URL, so the same URL is not retried here.
                setImageResource(mDefaultImageId);
                if (mObserver != null) {
                    mObserver.onError();
                }
            }
        });
    }
}
