/*
 * Loads network pictures into image views on a shared pool of three worker threads. Decoded
 * bitmaps go into a byte-bounded in-memory cache keyed by URL. Each call first tags the view with
 * its URL. It then shows either the cached bitmap or a placeholder. Any download starts only after
 * that. When a download finishes, the bitmap goes to the main thread and is applied only if the
 * view's tag still holds the same URL, so the last call for a view wins.
 */
package com.ralrarix.android.carmanage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread into image views. The view shows a placeholder until the
 * picture arrives, and keeps it when the load fails.
 */
public class ImageUtil
{
    /**
     * All loads share these three threads, so at most three downloads run at once, and the rest
     * wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * The limit is 8 MiB counted in bitmap bytes, because sizeOf reports each entry's byte count;
     * the least recently used bitmaps are evicted once the total exceeds it.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024)
    {
        @Override
        protected int sizeOf(String key, Bitmap value)
        {
            return value.getByteCount();
        }
    };

    public static void ShowIamge(ImageView imageView, String url)
    {
        // A flat light-grey placeholder for ordinary pictures.
        load(imageView, url, new ColorDrawable(0xFFE0E0E0));
    }

    /** The avatar: a grey circle until the picture arrives. */
    public static void ShowHeader(ImageView imageView, String url)
    {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xFFB0BEC5);
        load(imageView, url, circle);
    }

    private static void load(final ImageView imageView, final String url, Drawable placeholder)
    {
        // The tag is set before any early return, so a pending download for an earlier URL sees
        // the change and leaves this view alone.
        imageView.setTag(url);
        // A null URL never reaches the cache; the view keeps the placeholder and nothing is
        // downloaded.
        Bitmap cached = url == null ? null : CACHE.get(url);
        if (cached != null)
        {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(placeholder);
        if (url == null)
        {
            return;
        }
        // The view may be touched only on the main thread, so the result is posted through a
        // handler on the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bitmap = download(url);
                if (bitmap == null)
                {
                    // A failed download leaves the placeholder in place and caches nothing, so the
                    // next call for the URL tries again.
                    return;
                }
                // The cache is filled from the worker thread; Android's LruCache synchronizes its
                // own access.
                CACHE.put(url, bitmap);
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A recycled row may show another picture by now.
                        if (url.equals(imageView.getTag()))
                        {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url)
    {
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A dead host fails after 15 seconds of connecting, and a stalled transfer fails after
            // 30 seconds without data.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            InputStream in = connection.getInputStream();
            try
            {
                // decodeStream returns null for data it cannot decode, which the caller treats as
                // a failed load.
                return BitmapFactory.decodeStream(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            // Any failure, including a malformed URL or an I/O error, becomes null instead of
            // reaching the worker thread.
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
