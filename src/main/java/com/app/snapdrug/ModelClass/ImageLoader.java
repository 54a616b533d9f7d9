/*
 * Serves bitmaps to ImageViews from an LRU memory cache. Misses are downloaded on three worker
 * threads through Common.loadBitmapFromURL, stored in the cache, then handed to the main thread,
 * which checks imageViews before setting them.
 */
package com.app.snapdrug.ModelClass;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list thumbnails off the main thread and keeps them in a memory cache. Rows are recycled,
 * so a view only gets the image of the url it asked for last.
 */
public class ImageLoader {

    /**
     * The limit is an eighth of the heap in bytes, since sizeOf counts each bitmap's bytes: with a
     * 256 MB heap about 32 MB of bitmaps stay cached, the least recently used evicted first.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * Weak keys let views that are no longer used be collected without being removed here.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared so a recycled view does not show its previous picture while the download runs.
        imageView.setImageDrawable(null);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = Common.loadBitmapFromURL(url);
                } catch (Exception e) {
                    Log.d("SnapDrug", "Image not loaded: " + url);
                }
                // On a failed or undecodable download nothing is cached and the view stays empty.
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }
}
