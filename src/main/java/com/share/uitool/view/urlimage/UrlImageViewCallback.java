package com.share.uitool.view.urlimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Runs when a url load for an ImageView ends. loadedBitmap may be null, so implementations must
 * check it before use.
 */
public interface UrlImageViewCallback {
    /**
     * Called when an ImageView is complete.
     * This includes the scenario when loading is canceled
     * if a new ImageView is set for the same url.
     * @param imageView The ImageView for which a url has been set.
     * @param loadedBitmap The loaded bitmap. This will be null if an error occurred.
     * @param url The url of the content loaded.
     * @param loadedFromCache True of the bitmap was loaded from the cache.
     */
    void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
