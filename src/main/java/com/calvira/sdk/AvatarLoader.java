/*
 * Each load tags the view with its URL, downloads on a new thread named AvatarLoader, then posts
 * the decoded bitmap to the main looper, where it is set only if the view's tag still holds that
 * URL.
 */
package com.calvira.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an account's avatar from its URL off the main thread and shows it in the image view;
 * without a URL, or when the download fails, the view keeps the image it has.
 */
public class AvatarLoader {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An empty or null URL, or a null view, returns at once without touching the view's tag.
     */
    public void load(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) {
            return;
        }
        imageView.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // Null comes from a failed request or from decodeStream on data it cannot read;
                // nothing is posted in either case.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // a later load for another URL wins
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "AvatarLoader").start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read wait at most 10000 ms, so a stalled server ends the thread
            // after about ten seconds per step.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status but 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            AppLogger.getDefault().debug("avatar not loaded: " + e.getMessage());
            return null;
        } finally {
            // Runs on every path, including the early non-200 return and a caught exception, so
            // each connection is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
