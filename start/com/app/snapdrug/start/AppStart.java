/*
 * Walks the app through its screens under Robolectric and saves a picture of each one. It starts
 * the local service at the app's service URL. Then it builds the splash activity, waits for each
 * intent the current activity starts, builds the next activity from that intent and saves a PNG of
 * its window. Files are numbered from 01 in the order the screens appear. The walk ends after 19
 * screens, or when 5 seconds pass with no new intent.
 */
package com.app.snapdrug.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.snapdrug.R;
import com.app.snapdrug.SplashScreenActivity;
import com.app.snapdrug.stubs.StubService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (no test): starts the service stand-in, runs SplashScreenActivity with its
 * 3-second timer, then starts each activity that is asked for, saving a PNG of every screen it
 * reaches under target/screens. Run it with `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        // The service is started first so that it is already listening before any activity runs.
        StubService.start(RuntimeEnvironment.getApplication().getString(R.string.service_url));
        File screens = new File("target/screens");
        screens.mkdirs();

        // setup() takes the activity through create, start, resume and visible, so its window is
        // attached and laid out before save draws it.
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        save(activity, new File(screens, "01-SplashScreenActivity.png"));
        for (int screen = 2; screen < 20; screen++) {
            // Waits up to 5 seconds for the current activity to start another one; null means none
            // was started, which ends the walk.
            Intent next = nextStartedActivity(5000);
            if (next == null) {
                break;
            }
            Class<?> type = Class.forName(next.getComponent().getClassName());
            // The activity is built from the received intent, so its extras reach the new screen.
            activity = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
            // Moves the main looper's clock ahead one second so that delayed messages due in that
            // time run before the capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(activity, new File(screens, String.format("%02d-%s.png", screen, type.getSimpleName())));
        }
    }

    /**
     * Lets the main looper and the app's own threads run until the activity asks for another.
     */
    private static Intent nextStartedActivity(long waitMillis) throws InterruptedException {
        // Uses wall-clock time because the app's background threads run in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Gives other threads real time between polls; about 50 polls fit in a 5000 ms wait.
            Thread.sleep(100);
        }
        return null;
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Sized to the laid-out root view; a view that was never laid out would have a width or
        // height of 0, and createBitmap throws for that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
