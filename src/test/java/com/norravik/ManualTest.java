package com.norravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norravik.app.home.activity.MainActivity;
import com.norravik.app.manual.activity.ManualActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Job 6: the Manual screen (home tile 1). */
@RunWith(RobolectricTestRunner.class)
public class ManualTest {

    /**
     * Container ids of the five channel rows in channel order. Index i here is the i used by
     * `bar()` and `count()` and by `levels[i]` on the controller.
     */
    private static final int[] BARS = {R.id.manual_seekbar_a, R.id.manual_seekbar_b, R.id.manual_seekbar_c,
            R.id.manual_seekbar_d, R.id.manual_seekbar_e};

    @Test
    public void readsTheLevelsAndADragOnBarASendsThem() throws InterruptedException {
        // The seeded values 10 to 50 make row i read 10 * (i + 1), which the loop below checks
        // against both the bar and its text.
        AppRun.CONTROLLER.levels = new byte[]{10, 20, 30, 40, 50};
        ManualActivity manual = open();
        // The fifth bar showing 50 is the last value to appear, so the rows are checked only after
        // the whole read has arrived.
        AppRun.idleUntil(() -> bar(manual, 4).getProgress() == 50);
        for (int i = 0; i < 5; i++) {
            assertEquals(10 * (i + 1), bar(manual, i).getProgress());
            assertEquals(10 * (i + 1) + "%", count(manual, i));
            assertEquals(View.VISIBLE, manual.findViewById(BARS[i]).getVisibility());
        }

        // Only bar A moves; the expected array keeps 20 to 50 for the other channels, so a drag
        // sends all five levels with just the first changed.
        dragToEnd(bar(manual, 0));
        AppRun.idleUntil(() -> AppRun.CONTROLLER.levels[0] == 100);
        assertArrayEquals(new byte[]{100, 20, 30, 40, 50}, AppRun.CONTROLLER.levels);
        assertEquals("100%", count(manual, 0));

        // Two replies within 500 ms: neither timer that closes the loading view keeps running.
        Thread.sleep(600);
        // The baseline is taken after the wait, so it includes whatever timer threads the earlier
        // replies left. The final check then covers only what the two `closedLoadingView` calls
        // add.
        long timers = timerThreads();
        manual.closedLoadingView();
        manual.closedLoadingView();
        Thread.sleep(1200);
        // Using `<=` lets threads that end during the 1200 ms wait pass, while any timer the calls
        // left running would raise the count.
        assertTrue(timerThreads() <= timers);
    }

    private static long timerThreads() {
        // `java.util.Timer` names its thread "Timer-" plus a number by default. This counts every
        // such live thread in the JVM, not only the screen's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void theChannelCountHidesAndZeroesTheBarsBeyondIt() {
        // `commit()` stores the value synchronously, so the count of 3 is in place before the
        // screen opens and reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("norravik", Context.MODE_PRIVATE)
                .edit().putInt("ControlNumber", 3).commit();
        AppRun.CONTROLLER.levels = new byte[]{10, 20, 30, 40, 50};
        ManualActivity manual = open();
        AppRun.idleUntil(() -> bar(manual, 4).getProgress() == 50);
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, manual.findViewById(BARS[i]).getVisibility());
        }

        dragToEnd(bar(manual, 0));
        AppRun.idleUntil(() -> AppRun.CONTROLLER.levels[0] == 100);
        // With 3 channels, levels 3 and 4 go out as 0 even though the controller held 40 and 50.
        // Bars hidden by the count are zeroed on send, not just hidden.
        assertArrayEquals(new byte[]{100, 20, 30, 0, 0}, AppRun.CONTROLLER.levels);
    }

    private static ManualActivity open() {
        MainActivity home = AppRun.home();
        home.findViewById(R.id.home_main_icon_layout_1).performClick();
        return AppRun.next(home, ManualActivity.class);
    }

    private static SeekBar bar(ManualActivity manual, int i) {
        return manual.findViewById(BARS[i]).findViewById(R.id.manual_sb_seekbar);
    }

    private static String count(ManualActivity manual, int i) {
        return ((TextView) manual.findViewById(BARS[i]).findViewById(R.id.manual_tv_count)).getText().toString();
    }

    /** A finger pressed on the bar's right end and lifted there. */
    private static void dragToEnd(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        // The x coordinate lies one pixel inside the right edge so the touch stays within the
        // bar's bounds, and y is its vertical middle.
        float x = bar.getWidth() - 1, y = bar.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The down, move and up events share one timestamp and point. Each event is recycled
            // once dispatched, because `MotionEvent.obtain` takes it from a shared pool.
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

}
