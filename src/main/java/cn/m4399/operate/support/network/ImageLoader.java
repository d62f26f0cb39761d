/*
 * Extends Volley's image loader with a fluent per-load configuration (URL, placeholder and error
 * resources, extra headers, bitmap transformations) and a cache mode chosen at creation. create
 * picks the bitmap cache and reads NetworkConfig.requestQueue, so NetworkConfig.init has to run
 * first. makeImageRequest then builds each network request with the stored headers and sets a
 * Volley cache flag from the same mode. into pushes the settings into a NetworkImageView, which
 * starts the load. The setters change the loader itself, so on the shared instance the values
 * carry over into later loads until overwritten, and headers only accumulate.
 */
package cn.m4399.operate.support.network;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    /**
     * These are bit flags, so MODE_MEMORY_AND_DISK is 3. Modes 2 and 3 get the LRU bitmap cache in
     * create; modes 1 and 3 turn on Volley request caching in makeImageRequest.
     */
    public final static int MODE_NONE = 0;
    public final static int MODE_MEMORY = 1;
    public final static int MODE_DISK = 1 << 1;
    public final static int MODE_MEMORY_AND_DISK = MODE_MEMORY | MODE_DISK;

    public static ImageLoader instance;

    public String url;
    public int defaultResId;
    public int errorResId;
    public ImageTransformation[] transformations;
    public int cacheMode;
    public Map<String, String> headers;

    /**
     * Creates a loader for the given cache mode. {@link #MODE_NONE} and {@link #MODE_MEMORY}
     * use no bitmap cache, the other modes use an LRU bitmap cache.
     */
    public static ImageLoader create(int cacheMode) {
        ImageCache cache;
        if (cacheMode == MODE_NONE || cacheMode == MODE_MEMORY) {
            cache = new NoImageCache();
        } else {
            cache = new LruBitmapCache();
        }

        ImageLoader imageLoader = new ImageLoader(NetworkConfig.requestQueue, cache);
        imageLoader.cacheMode = cacheMode;
        return imageLoader;
    }

    public static ImageLoader getInstance() {
        // The instance is created lazily on first call with MODE_DISK, which means an LRU bitmap
        // cache and Volley request caching off.
        if (instance == null) {
            instance = create(MODE_DISK);
        }
        return instance;
    }

    public ImageLoader setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader setDefaultResId(int defaultResId) {
        this.defaultResId = defaultResId;
        return this;
    }

    public ImageLoader setErrorResId(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public ImageLoader addHeader(String key, String value) {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }
        this.headers.put(key, value);
        return this;
    }

    public ImageLoader setTransformations(ImageTransformation... transformations) {
        this.transformations = transformations;
        return this;
    }

    public void into(final NetworkImageView nv) {
        // Zero means no resource was set, so the view keeps whatever it already has.
        if (defaultResId != 0) {
            nv.setDefaultImageResId(defaultResId);
        }

        if (errorResId != 0) {
            nv.setErrorImageResId(errorResId);
        }

        nv.setImageUrl(url, this, transformations);
    }

    @Override
    public Request<Bitmap> makeImageRequest(final String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType,
                                            final String cacheKey) {
        // RGB_565 decodes at 2 bytes per pixel with no alpha.
        Request<Bitmap> request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        onGetImageSuccess(cacheKey, response);
                    }
                }, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetImageError(cacheKey, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The headers are copied per request, so headers added later do not reach requests
                // already built.
                return headers != null ? new HashMap<>(headers) : new HashMap<String, String>();
            }
        };
        request.setShouldCache(cacheMode == MODE_MEMORY || cacheMode == MODE_MEMORY_AND_DISK);
        return request;
    }

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    public interface ImageTransformation {

        Drawable apply(BitmapDrawable bitmap);
    }

    public interface ImageCache extends com.android.volley.toolbox.ImageLoader.ImageCache {
    }

    public static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

        /**
         * 8 MiB is 8,388,608 bytes. A 1080×1920 RGB_565 bitmap (2160 row bytes × 1920 = 4,147,200)
         * fills about half of it, so a third such entry evicts the least recently used one.
         */
        public static final int MAX_SIZE_BYTES = 1024 * 1024 * 8; // Apply max 8M.

        public LruBitmapCache() {
            super(MAX_SIZE_BYTES);
        }

        @Override
        public int sizeOf(String key, Bitmap value) {
            // Size of an entry is the bitmap's memory in bytes.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    /**
     * This cache always misses and stores nothing, so every load goes through the request queue.
     */
    public static class NoImageCache implements ImageCache {

        @Override
        public Bitmap getBitmap(String s) {
            return null;
        }

        @Override
        public void putBitmap(String s, Bitmap bitmap) {
        }
    }
}
