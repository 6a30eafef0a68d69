package com.dorravex.network;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The ImageLoaderInterface interface describes the callback of ImageLoader when an image download ends.
 */
public interface ImageLoaderInterface {
    /**
     * Called on the main thread with the downloaded image, or a null bitmap when the download failed.
     */
    void imageDownloaded(ImageView imageView, String url, Bitmap bitmap, ProgressBar progressBar);
}
