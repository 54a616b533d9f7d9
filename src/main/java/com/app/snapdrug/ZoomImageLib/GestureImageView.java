/*
 * Keeps one Matrix as the image transform: fitImage resets it whenever the drawable or size
 * changes, and pinch, drag and fling steps then add scales and translations on top of it.
 * onTouchEvent feeds every event to the scale detector and hands events to the gesture detector
 * only while no pinch is in progress, so a pinch does not also pan. A fling starts a
 * FlingAnimation whose onMove deltas go through move, stepped by animate every FRAME_MS.
 */
package com.app.snapdrug.ZoomImageLib;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted to the view; a pinch zooms it, a drag moves it and a fling lets it glide
 * through FlingAnimation until that animation stops.
 */
public class GestureImageView extends ImageView {

    private static final long FRAME_MS = 16;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale about the focus point keeps the spot between the fingers fixed on
                // screen while the zoom changes.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                move(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                FlingAnimation fling = new FlingAnimation();
                fling.setVelocityX(velocityX);
                fling.setVelocityY(velocityY);
                fling.setListener(new FlingAnimationListener() {
                    @Override
                    public void onMove(float dx, float dy) {
                        move(dx, dy);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                animate(fling);
                return true;
            }
        });
    }

    /**
     * Steps the animation once a frame until its update returns false.
     */
    private void animate(final Animation animation) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passes the view and a fixed step of 16 ms, about 60 steps a second; a false
                // return ends the loop because nothing reposts.
                if (animation.update(GestureImageView.this, FRAME_MS)) {
                    postDelayed(this, FRAME_MS);
                }
            }
        }, FRAME_MS);
    }

    private void move(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit the view whole, centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // matrix can be null here because ImageView's constructor may call setImageDrawable before
        // this class's fields are initialised; a zero size or a drawable without intrinsic size
        // leaves the matrix as it is.
        if (matrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 2000 × 1000 image in a 1080 × 1920 view gives scale min(0.54, 1.92) = 0.54,
        // so it is drawn 1080 × 540 and shifted down (1920 − 540) / 2 = 690.
        float scale = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always true so the view keeps receiving the rest of each gesture.
        return true;
    }
}
