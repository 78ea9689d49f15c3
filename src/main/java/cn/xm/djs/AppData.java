/*
 * Application subclass that sets up shared services at startup and hands them out through a static
 * instance. onCreate stores the instance, sets a no-op leak watcher, starts crash collection and
 * builds the image loader. Building the loader creates and starts the Volley queue, so every
 * getter works once onCreate has run. Requests and image fetches share that one queue and its disk
 * cache, and decoded bitmaps also sit in a memory LRU cache sized from the heap limit.
 */
package cn.xm.djs;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import cn.xm.djs.widget.CircleImageDrawable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.squareup.leakcanary.RefWatcher;

import im.fir.sdk.FIR;

/**
 * 全局 Application: 单例, Volley 请求队列, 图片加载器, RefWatcher.
 * 清单中 android:name=".AppData".
 */
public class AppData extends Application {

    /**
     * Set in onCreate, so it is null for any caller that runs before the application is created.
     */
    private static AppData instance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 没有 LeakCanary 的 android 库, 使用不做事的 watcher
        refWatcher = RefWatcher.DISABLED;
        // 崩溃收集 (安装 CrashHandler)
        FIR.init(this);
        // Built here rather than lazily, so getImageLoader never returns null after startup.
        mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
    }

    public static AppData getInstance() {
        return instance;
    }

    /**
     * The cast only works when AppData is the application class; otherwise it throws
     * ClassCastException.
     */
    public static RefWatcher getRefWatcher(Context context) {
        AppData application = (AppData) context.getApplicationContext();
        return application.refWatcher;
    }

    public RequestQueue getRequestQueue() {
        // Created and started on first use; every later call returns the same queue, whose disk
        // cache is the volley folder under the app cache dir.
        if (mRequestQueue == null) {
            // HttpURLConnection 协议栈 (同 Volley.newRequestQueue 在 API 9 以上的做法)
            mRequestQueue = new RequestQueue(new DiskBasedCache(new java.io.File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // cancelPendingRequests matches on this tag, so a caller must pass the same object to
        // cancel.
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void loadImage(String url, ImageView view) {
        // Resource ids of 0 make Volley's default listener set no placeholder and no error image,
        // so the view keeps its current image until the bitmap arrives.
        mImageLoader.get(url, ImageLoader.getImageListener(view, 0, 0));
    }

    /**
     * 加载圆形图片
     */
    public void loadCircleImage(String url, final ImageView view) {
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // Volley can call onResponse first with a null bitmap when the image is not cached
                // yet; skipping it leaves the view unchanged. Errors are ignored, so a failed load
                // also leaves the view as it was.
                if (bitmap != null) {
                    view.setImageDrawable(new CircleImageDrawable(bitmap));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 内存图片缓存, 占最大内存的 1/8
     */
    private static class BitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            // The budget is in KB: a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB.
            int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Uses the same KB unit as maxSize: a 1000x1000 ARGB_8888 bitmap is 4000000
                    // bytes and counts as 3906.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }
}
