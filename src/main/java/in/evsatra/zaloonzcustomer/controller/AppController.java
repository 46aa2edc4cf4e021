/*
 * Acts as the Application object and exposes app-wide shared state through a static instance set
 * in onCreate. Screens reach the same lazily created Volley queue and bitmap-caching image loader
 * through it. It also holds the connectivity listener slot and two process-lifetime flags. All of
 * this lives only for the process, so nothing here survives a restart.
 */
package in.evsatra.zaloonzcustomer.controller;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import in.evsatra.zaloonzcustomer.ConnectivityReceiver;

public class AppController extends Application {

    /**
     * Set when the Application starts, before any activity, so getInstance returns null only if
     * called before Application.onCreate.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * Starts true on each process start and stays so until a caller sets it false.
     */
    private boolean firstLaunch = true;
    /**
     * Starts at 0 for each process; only callers change it.
     */
    private int noInternetCount;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on first use and reused after, so every caller shares one queue and
        // its worker threads.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // With LruCache's default sizeOf each entry counts as 1, so this holds at most 20
            // bitmaps by number, not by bytes, and evicts the least recently used.
            final LruCache<String, Bitmap> cache = new LruCache<>(20);
            // The loader sends its fetches through the same shared queue, and consults this memory
            // cache before any network request.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Writes the single static listener on ConnectivityReceiver, so the last caller wins and
     * passing null removes it.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public int getNoInternetCount() {
        return noInternetCount;
    }

    public void setNoInternetCount(int noInternetCount) {
        this.noInternetCount = noInternetCount;
    }
}
