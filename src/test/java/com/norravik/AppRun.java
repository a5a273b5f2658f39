package com.norravik;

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

    /** Launches the home screen against AppRun's stand-in. */
    public static MainActivity home() {
        return home(CONTROLLER);
    }

    /**
     * Launches the home screen against the stand-in that lamp.port points at, and runs its clock
     * through the start-up reads and the second connection made at 2 s, until the title shows the
     * controller's name.
     */
    public static MainActivity home(LampControllerStub controller) {
        // Frames come only as the clock moves, so the loading spinner cannot keep idle() busy.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        int before = controller.accepted;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = home.findViewById(R.id.textView_content);
        long start = SystemClock.uptimeMillis();
        idleUntil(() -> SystemClock.uptimeMillis() - start >= 3000 && controller.accepted >= before + 2
                && controller.name.contentEquals(title.getText()));
        return home;
    }

    /**
     * Moves the clock a frame at a time, so that layout passes and the posts behind them (replies
     * from the connection among them) run, until done; for at most 10 s.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(16, MILLISECONDS);
            try {
                Thread.sleep(5);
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
