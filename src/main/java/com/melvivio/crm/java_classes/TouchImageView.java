/*
 * Draws the picture through one Matrix that combines the fitted scale, the zoom and the pan
 * offset. fitImage resets that matrix whenever the picture or the view size changes. onTouchEvent
 * passes each event to a pinch detector and a tap detector, which both call zoomBy, and handles
 * single-finger panning itself. After every zoom or pan, keepInside measures where the picture
 * lands and shifts it so it stays centred or fills the view. currentZoom is measured against the
 * fitted size, so 1 means the fitted picture.
 */
package com.melvivio.crm.java_classes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its picture to the view and lets the user zoom it with a pinch or a
 * double tap (up to maxZoom times the fitted size) and pan the zoomed picture with one finger.
 * Used by ShowAttachments for attachment images.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_ZOOM = 1f;

    /**
     * Applied through setImageMatrix; the MATRIX scale type set in init makes the view draw with
     * it.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Reused by keepInside to hold the picture's on-screen rectangle, so no new object is created
     * on each move.
     */
    private final RectF bounds = new RectF();
    private float maxZoom = 3f;
    /**
     * Zoom relative to the fitted size; zoomBy keeps it between MIN_ZOOM and maxZoom.
     */
    private float currentZoom = MIN_ZOOM;
    /**
     * The last pointer position, taken on each down and move, so a pan moves by the change since
     * the previous event.
     */
    private float lastX, lastY;
    /**
     * True from the first finger down until a second finger goes down, or the gesture ends with an
     * up or a cancel.
     */
    private boolean panning;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Without the MATRIX scale type, the view would ignore the matrix set by fitImage and
        // zoomBy.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the last scale event, so the factors multiply
                // together over one pinch.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector go on to recognise the
                // double tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed picture goes back to its fitted size; a fitted one zooms in on the tap.
                if (currentZoom > MIN_ZOOM) {
                    zoomBy(MIN_ZOOM / currentZoom, e.getX(), e.getY());
                } else {
                    // With the default maxZoom of 3, a double tap at zoom 1 goes to zoom 2; a
                    // maxZoom below 2 caps it at maxZoom.
                    zoomBy(Math.min(2f, maxZoom) / currentZoom, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    /**
     * Lowering the limit below the current zoom zooms out around the view's centre at once;
     * raising it changes nothing on screen.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
        if (currentZoom > maxZoom) {
            zoomBy(maxZoom / currentZoom, getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture is refitted, which drops any zoom and pan.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs once layout gives the view a size, which is the first point at which fitImage can
        // measure it; a resize also resets the zoom.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the pan handling, so a pinch or a double tap is
        // picked up whatever the switch below does.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                panning = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends panning for the rest of the gesture; lifting it again does
                // not resume panning until a new first touch.
                panning = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: with the last position at (100, 50) and the new one at (130, 40), the
                // picture moves 30 right and 10 up, and keepInside may then pull it back.
                if (panning && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInside();
                }
                // Updated even when not panning, so a later pan does not jump by the distance
                // moved in the meantime.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                panning = false;
                break;
            default:
                break;
        }
        if (getParent() != null) {
            // While zoomed in, the parent may not take over the gesture, so drags pan the picture;
            // at zoom 1 the parent can intercept as usual.
            getParent().requestDisallowInterceptTouchEvent(currentZoom > MIN_ZOOM);
        }
        return true;
    }

    /** Scales the picture to fit the view, centred, at zoom 1. */
    private void fitImage() {
        // setImageDrawable runs from the superclass constructor, before the fields exist.
        if (imageMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // There is nothing to fit until a picture with a known size exists and the view has been
        // laid out; until then the matrix is left as it was.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Example: a 400x200 picture in a 300x300 view gives min(0.75, 1.5) = 0.75, so it is drawn
        // 300x150 and moved down by (300 - 150) / 2 = 75.
        float scale = Math.min(viewWidth / width, viewHeight / height);
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        currentZoom = MIN_ZOOM;
        setImageMatrix(imageMatrix);
    }

    /** Zooms by factor around (focusX, focusY), keeping the zoom between 1 and maxZoom. */
    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at zoom 2.5 with maxZoom 3, a factor of 1.5 is clamped to 3, so the matrix is
        // scaled by only 3 / 2.5 = 1.2.
        float target = Math.max(MIN_ZOOM, Math.min(maxZoom, currentZoom * factor));
        float applied = target / currentZoom;
        currentZoom = target;
        // Scaling about the focus keeps the point under the fingers, or under the tap, fixed on
        // screen.
        imageMatrix.postScale(applied, applied, focusX, focusY);
        keepInside();
    }

    /** Centres a picture smaller than the view, and keeps a larger one from leaving a gap. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            // Without a picture there is nothing to measure, so the matrix is only applied.
            setImageMatrix(imageMatrix);
            return;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // mapRect turns the picture's own rectangle into the rectangle the matrix draws it in.
        imageMatrix.mapRect(bounds);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        imageMatrix.postTranslate(shift(bounds.left, bounds.right, viewWidth),
                shift(bounds.top, bounds.bottom, viewHeight));
        setImageMatrix(imageMatrix);
    }

    /**
     * Returns the offset along one axis. Examples with viewSize 300: a picture 150 long starting
     * at 0 moves by 75 to be centred; one 600 long starting at 20 moves by -20 so its start sits
     * at 0; one spanning -400 to 200 moves by 100 so its end reaches 300.
     */
    private static float shift(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0f;
    }
}
