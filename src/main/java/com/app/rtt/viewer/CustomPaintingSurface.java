/*
 * Lets the user drag a rectangle over the map and passes its corners on as map coordinates. init
 * must be called before the first touch, because the up event reads the map's projection and
 * bounding box. Touch events write the start and end pixel fields, and onDraw strokes the
 * rectangle between them while dragging is true. ACTION_UP converts the four corners and posts
 * them, so the listener runs after the touch event has been handled.
 */
package com.app.rtt.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

/**
 * A transparent view laid over a MapView of the same size. The user drags a rectangle on it; when
 * the finger lifts, its four corners (start corner first, clockwise or not as dragged) and the
 * map's bounds go to the listener through a PaintingRunnable.
 */
public class CustomPaintingSurface extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MapView mapView;
    private Activity_Main.PaintingClickListener listener;
    private float startX, startY, endX, endY;
    private boolean dragging = false;

    public CustomPaintingSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The width is 3 dp turned into pixels, e.g. 9 px on a screen of density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.zone_frame));
    }

    public void init(MapView mapView, Activity_Main.PaintingClickListener listener) {
        this.mapView = mapView;
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragging) {
            // min and max order the corners, so a drag up or to the left still draws: start
            // (200,50) and end (100,150) give left 100, top 50, right 200, bottom 150.
            canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both ends start at the down point, so a tap with no move yields a rectangle of
                // zero size.
                startX = endX = event.getX();
                startY = endY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                endY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                endX = event.getX();
                endY = event.getY();
                dragging = false;
                Projection projection = mapView.getProjection();
                // Pixels are truncated to int and taken round the rectangle in this order: start,
                // (end x, start y), end, (start x, end y).
                post(new PaintingRunnable(listener, this,
                        point(projection.fromPixels((int) startX, (int) startY)),
                        point(projection.fromPixels((int) endX, (int) startY)),
                        point(projection.fromPixels((int) endX, (int) endY)),
                        point(projection.fromPixels((int) startX, (int) endY)),
                        mapView.getBoundingBox()));
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Redraws after every event, so the frame follows the finger and vanishes once dragging is
        // false; returning true keeps the gesture's later events coming to this view.
        invalidate();
        return true;
    }

    private static GeoPoint point(IGeoPoint p) {
        return new GeoPoint(p.getLatitude(), p.getLongitude());
    }
}
