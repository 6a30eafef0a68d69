package com.dorravex.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorravex.custom.AppDebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The ImageLoader class downloads images in background and keeps them in a memory cache and a file
 * cache in the application's cache directory. Results are reported through ImageLoaderInterface.
 */
public class ImageLoader {

    private Activity activity;
    private ImageLoaderInterface imageLoaderInterface;
    private File cacheDir;
    private HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
    // Urls whose download failed; they are not requested again by this loader.
    private HashSet<String> failedUrls = new HashSet<String>();

    public ImageLoader(Activity activity, ImageLoaderInterface imageLoaderInterface) {
        this.activity = activity;
        this.imageLoaderInterface = imageLoaderInterface;
        this.cacheDir = new File(activity.getCacheDir(), "images");
        this.cacheDir.mkdirs();
    }

    private File getCacheFile(String url) {
        return new File(cacheDir, Integer.toHexString(url.hashCode()));
    }

    /**
     * Returns the image of the url from the memory cache or the file cache, or null; never uses the network.
     */
    public Bitmap getCachedImage(ImageView imageView, String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            File file = getCacheFile(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    memoryCache.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Shows a cached image at once, without a callback. Otherwise the image is downloaded in background
     * and imageDownloaded is called with it, or with null on failure. A url that failed is not requested again.
     */
    public void DisplayImage(String url, boolean flag, ImageView imageView, ProgressBar progressBar) {
        Bitmap bitmap = getCachedImage(imageView, url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else if (url != null && !failedUrls.contains(url)) {
            new ImageDownloadTask(url, imageView, progressBar).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

        private String url;
        private ImageView imageView;
        private ProgressBar progressBar;

        ImageDownloadTask(String url, ImageView imageView, ProgressBar progressBar) {
            this.url = url;
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            File file = getCacheFile(url);
            File tmpFile = new File(cacheDir, file.getName() + ".tmp");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(10 * 1000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    AppDebugLog.println("Response Code in ImageLoader : " + connection.getResponseCode() + " : " + url);
                    connection.disconnect();
                    return null;
                }
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = connection.getInputStream();
                    output = new FileOutputStream(tmpFile);
                    byte[] data = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }
                        } finally {
                            connection.disconnect();
                        }
                    }
                }
                Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath());
                if (bitmap != null && tmpFile.renameTo(file)) {
                    return bitmap;
                }
            } catch (Exception e) {
                AppDebugLog.println("Exception in ImageLoader : " + e.getLocalizedMessage() + " : " + url);
            }
            tmpFile.delete();
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            } else {
                failedUrls.add(url);
            }
            // A recycled view that now waits for another url gets no callback.
            Object tag = imageView.getTag();
            if (tag == null || url.equals(tag)) {
                imageLoaderInterface.imageDownloaded(imageView, url, bitmap, progressBar);
            }
        }
    }
}
