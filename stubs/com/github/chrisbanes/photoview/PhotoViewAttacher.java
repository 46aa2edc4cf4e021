/*
 * Stand-in for the PhotoView library's PhotoViewAttacher (com.github.chrisbanes:PhotoView, not served by any registry
 * here). It keeps the zoom of one ImageView between a minimum and a maximum scale and applies it with setScaleX/Y:
 * setScale from code, pinch (ScaleGestureDetector) and double-tap (toggles between the minimum and the medium scale).
 */
package com.github.chrisbanes.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {
    private final ImageView imageView;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private float minScale = 1f, mediumScale = 1.75f, maxScale = 3f, scale = 1f;
    private boolean zoomable = true;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap here only toggles between minimum and medium; the real library's
                // double-tap also steps up to the maximum scale.
                setScale(scale < mediumScale ? mediumScale : minScale);
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable) return false;
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }

    public float getScale() {
        return scale;
    }

    /** Clamps to [minimum, maximum] and scales the view around its centre. */
    public void setScale(float newScale) {
        // Out-of-range values are clamped here, whereas the real setScale throws
        // IllegalArgumentException.
        scale = Math.max(minScale, Math.min(maxScale, newScale));
        imageView.setPivotX(imageView.getWidth() / 2f);
        imageView.setPivotY(imageView.getHeight() / 2f);
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMinimumScale(float minimumScale) {
        minScale = Math.min(minimumScale, maxScale);
        setScale(scale);
    }

    public void setMaximumScale(float maximumScale) {
        maxScale = Math.max(maximumScale, minScale);
        mediumScale = Math.min(mediumScale, maxScale);
        setScale(scale);
    }

    public boolean isZoomable() {
        return zoomable;
    }

    /** Turning zoom off also resets the view to the minimum scale. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) setScale(minScale);
    }

    /** Re-applies the current scale (e.g. after a new drawable was set). */
    public void update() {
        setScale(scale);
    }
}
