package com.norravik;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.TextView;

import com.norravik.app.home.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import lampstub.LampControllerStub;

/**
 * Runs the app as its users do: MainActivity under Robolectric, connected over TCP to the lamp
 * controller's stand-in on this machine (with a temperature sensor reading 25).
 */
public final class AppRun {

    public static final LampControllerStub CONTROLLER = new LampControllerStub(25);

    static {
        try {
            System.setProperty("lamp.host", "127.0.0.1");
            System.setProperty("lamp.port", String.valueOf(CONTROLLER.start(0)));
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Launches the home screen and runs its clock through the start-up reads and the second
     * connection made at 2 s, until the title shows the controller's name.
     */
    public static MainActivity home() {
        // Frames come only as the clock moves, so the loading spinner cannot keep idle() busy.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        int before = CONTROLLER.accepted;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = home.findViewById(R.id.textView_content);
        long start = SystemClock.uptimeMillis();
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(50, MILLISECONDS);
            return SystemClock.uptimeMillis() - start >= 3000 && CONTROLLER.accepted >= before + 2
                    && CONTROLLER.name.contentEquals(title.getText());
        });
        return home;
    }

    /** Runs what the connection posts to the main thread until done, for at most 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates the screen that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
