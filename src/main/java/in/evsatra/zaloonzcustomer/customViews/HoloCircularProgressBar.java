/*
 * Draws a circular progress ring with a marker tick. Progress and marker positions are clamped to
 * 0 through 1 and trigger a redraw when set. onDraw fits the ring into the padded area and paints
 * a full background circle, then the progress arc, then a short radial line at the marker angle.
 * The stroke width is fixed at construction from screen density and is shared by all three paints.
 */
package in.evsatra.zaloonzcustomer.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import in.evsatra.zaloonzcustomer.R;

/**
 * A ring whose arc shows a progress from 0 to 1 (clockwise from the top), with a marker line at a
 * second position. "progress" can be animated with an ObjectAnimator.
 */
public class HoloCircularProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float strokeWidth;
    private float mProgress;
    private float mMarkerProgress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 8dp converted to pixels; at density 2.0 this is 16px.
        strokeWidth = 8 * getResources().getDisplayMetrics().density;
        // strokeWidth must be set before setupPaint runs, because each paint copies its value at
        // this point.
        setupPaint(backgroundPaint, ContextCompat.getColor(context, R.color.light_pink));
        setupPaint(progressPaint, ContextCompat.getColor(context, R.color.colorPrimary));
        setupPaint(markerPaint, ContextCompat.getColor(context, R.color.colorAccent));
        // The marker line is drawn at half the ring's thickness, for example 8px when the ring is
        // 16px.
        markerPaint.setStrokeWidth(strokeWidth / 2);
    }

    private void setupPaint(Paint paint, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        // Out-of-range values are clamped, so 1.3 becomes 1 and -0.2 becomes 0. invalidate
        // schedules onDraw with the new sweep.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * Clamped the same way as progress; it only moves the tick line.
     */
    public void setMarkerProgress(float markerProgress) {
        mMarkerProgress = Math.max(0f, Math.min(1f, markerProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring uses the smaller padded dimension, so it stays circular in a non-square view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Subtracting the stroke keeps the half-stroke outside the radius within bounds. For
        // example, a 200px size with a 16px stroke gives radius 92, with the outer edge at 100.
        float radius = (size - strokeWidth) / 2;
        // A view too small for the stroke draws nothing rather than a negative or zero-sized arc.
        if (radius <= 0)
            return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawArc(arcRect, 0, 360, false, backgroundPaint);
        // Starting at -90 puts zero at the top. The sweep is clockwise, so progress 0.25 sweeps 90
        // degrees to the three o'clock position.
        canvas.drawArc(arcRect, -90, 360 * mProgress, false, progressPaint);

        // Marker 0 maps to -90 degrees, the top, and 0.5 maps to 90 degrees, the bottom, because
        // screen y grows downward.
        double angle = Math.toRadians(360 * mMarkerProgress - 90);
        // The tick runs from one stroke inside the centre line to the ring's outer edge. With
        // radius 92 and a 16px stroke that is 76px to 100px.
        float inner = radius - strokeWidth, outer = radius + strokeWidth / 2;
        canvas.drawLine(cx + (float) (inner * Math.cos(angle)), cy + (float) (inner * Math.sin(angle)),
                cx + (float) (outer * Math.cos(angle)), cy + (float) (outer * Math.sin(angle)), markerPaint);
    }
}
