/*
 * Loads a feed image by URL through Volley's ImageLoader and reports the outcome to an optional
 * observer. It sizes itself so the drawable keeps its aspect ratio at the given width. setImageUrl
 * cancels any earlier load before starting a new one, and the listener sets the bitmap when it
 * arrives. onMeasure then derives height from whatever drawable is current.
 */
package in.evsatra.zaloonzcustomer.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView for feed rows: loads a URL through Volley's ImageLoader, tells a ResponseObserver
 * how it went, and keeps the image's aspect ratio at the width it is given.
 */
public class FeedImageView extends ImageView {

    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    private ResponseObserver mObserver;
    /**
     * Handle to the load in flight or last finished, kept so the next setImageUrl can cancel it.
     */
    private ImageLoader.ImageContainer mImageContainer;

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cancelling first stops a slow earlier request from painting an old image into a reused
        // view.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
        }
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader first calls back with a null bitmap when the image is not yet
                // cached. That call is skipped, so the observer hears success only once a real
                // bitmap arrives.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (mObserver != null) {
                        mObserver.onSuccess();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mObserver != null) {
                    mObserver.onError();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // The positive-width check guards the division below; a drawable with no intrinsic size
        // falls back to normal measuring.
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width is taken as given and height follows the image ratio. For example, width 1080
            // with an 800x600 image gives 1080*600/800 = 810. Multiplying before dividing keeps
            // integer precision.
            setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
