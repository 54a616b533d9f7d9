/*
 * Robolectric tests of GestureImageView in the prescription preview layout, loaded with a blank
 * 200 by 100 bitmap. Each test reads the view's image matrix to check the first fit, a one-finger
 * fling and a two-finger pinch. Touches are built by hand as multi-pointer MotionEvents and
 * dispatched straight to the view. Frames are advanced by idling the main looper.
 */
package com.app.snapdrug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.app.snapdrug.ZoomImageLib.GestureImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.app.snapdrug.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureImageViewTest {

    private GestureImageView view;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.upload_prescription_preview_img);
        view = (GestureImageView) activity.findViewById(R.id.upload_pre_preview_img);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The fit depends on the view's size, so the tests wait until layout has given it a width.
        waitFor(() -> view.getWidth() > 0);
    }

    /**
     * Reads one of the matrix's nine entries, indexed by Matrix constants such as MSCALE_X or
     * MTRANS_X.
     */
    private float matrixValue(int index) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[index];
    }

    /**
     * Builds one event with a pointer per entry of fingers, where each entry is {x, y} and its
     * pointer id equals its index in the array.
     */
    private static MotionEvent touch(long down, long at, int action, float[]... fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device id 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(down, at, action, fingers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void imageIsFittedToTheView() {
        // The image is expected to be scaled to the view's width, so a 400 px wide view gives a
        // scale of 400 / 200 = 2.0.
        assertEquals(view.getWidth() / 200f, matrixValue(Matrix.MSCALE_X), 0.001f);
    }

    @Test
    public void flingAlongOneAxisGlidesOverSeveralStepsThenStops() {
        long t = SystemClock.uptimeMillis();
        // A drag to the right of 30 px every 10 ms, 120 px in all, whose speed at release starts
        // the fling.
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, new float[]{50, 200}));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(touch(t, t + i * 10, MotionEvent.ACTION_MOVE, new float[]{50 + i * 30, 200}));
        }
        view.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, new float[]{170, 200}));
        float afterDrag = matrixValue(Matrix.MTRANS_X);
        float previous = afterDrag;
        // Three 16 ms frames, each of which must move the image further right after the finger has
        // lifted.
        for (int step = 0; step < 3; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            assertTrue("step " + step + " moved", matrixValue(Matrix.MTRANS_X) > previous);
            previous = matrixValue(Matrix.MTRANS_X);
        }
        // After five seconds the glide has ended, so one more second must leave the translation
        // exactly unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        float stopped = matrixValue(Matrix.MTRANS_X);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stopped, matrixValue(Matrix.MTRANS_X), 0);
    }

    @Test
    public void pinchZoomsTheImage() {
        float before = matrixValue(Matrix.MSCALE_X);
        long t = SystemClock.uptimeMillis();
        // The two fingers start 200 px apart on the same row.
        float[] left = {60, 200}, right = {260, 200};
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, left));
        // The pointer index 1 is packed into the action bits, marking the second finger as the one
        // going down.
        view.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), left, right));
        for (int i = 1; i <= 10; i++) {
            // Each step spreads the fingers 15 px further out on each side. After 10 steps they
            // are 500 px apart, 2.5 times the starting span.
            view.dispatchTouchEvent(touch(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, new float[]{60 - i * 15, 200}, new float[]{260 + i * 15, 200}));
        }
        view.dispatchTouchEvent(touch(t, t + 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{-90, 200}, new float[]{410, 200}));
        view.dispatchTouchEvent(touch(t, t + 140, MotionEvent.ACTION_UP, new float[]{-90, 200}));
        // The pinch must raise the scale by more than half of its fitted value.
        assertTrue(matrixValue(Matrix.MSCALE_X) > before * 1.5f);
    }
}
