/*
 * Keeps one process-wide in-memory LRU cache of decoded bitmaps keyed by URL, filled by Glide
 * downloads. On a cache hit, loadBitmap hands the bitmap to the callback synchronously, on the
 * caller's thread, before it returns. On a miss it starts an asynchronous Glide load with disk
 * caching off, and stores the result after the callback has run. getBitmap is a lookup that never
 * loads.
 */
package io.privobex.android.sdk.media.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.privobex.android.sdk.authentication.credential.Credential;
import io.privobex.android.sdk.base.internal.Utils;

final class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();

    static {
        if (Credential.getContext() != null) {
            Utils.configGlide(Credential.getContext());
        }
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    private final LruCache<String, Bitmap> bitmaps;

    private BitmapCache() {
        // Takes a quarter of the heap limit, clamped to int range before the cast.
        int memoryClass = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4L);
        // Example: a 256 MiB heap limit gives 64 MiB, so the 12 MiB cap (12,582,912 bytes) wins.
        int cacheSize = Math.min(12 * 1024 * 1024, memoryClass);

        bitmaps = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entries are weighed in bytes so that they match the byte budget. A 1000x1000
                // ARGB_8888 bitmap costs 4,000,000 bytes, so about three fit under the cap.
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return bitmaps.get(key);
    }

    public void loadBitmap(Context context, final String url, final LoadCallback callback) {
        Bitmap cache = bitmaps.get(url);

        if (cache != null) {
            callback.onLoaded(url, cache);
            return;
        }

        // With DiskCacheStrategy.NONE, each in-memory miss is fetched again rather than read from
        // Glide's disk cache.
        Glide.with(context)
                .asBitmap()
                .load(Utils.getGlideUrl(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        callback.onLoaded(url, bitmap);
                        bitmaps.put(url, bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        callback.onLoadFailed(url);
                    }
                });
    }

    /**
     * onLoadFailed defaults to a no-op, so callers can override only onLoaded.
     */
    public static abstract class LoadCallback {
        public abstract void onLoaded(String url, Bitmap bitmap);

        public void onLoadFailed(String url) {
        }
    }
}
