package com.norravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.norravik.app.home.activity.MainActivity;
import com.norravik.app.sunrise.activity.SunriseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Job 9: the Sunrise screen (home tile 4). */
@RunWith(RobolectricTestRunner.class)
public class SunriseTest {

    @Test
    public void showsTheStoredScheduleAndDownloadReachesTheController() {
        // From the checks below: byte 0 is the switch, bytes 2 and 3 the morning hour and minute,
        // bytes 4 and 5 the evening hour and minute, and byte 1 the weekday mask.
        AppRun.CONTROLLER.sunrise = new byte[]{1, 0x41, 6, 30, 18, 15};
        SunriseActivity sunrise = open();
        AppRun.idleUntil(() -> "06:30".equals(text(sunrise, R.id.tv_time_morning)));
        assertEquals("18:15", text(sunrise, R.id.tv_time_night));
        assertTrue(((Switch) sunrise.findViewById(R.id.on_off)).isChecked());

        sunrise.findViewById(R.id.iv_pic).performClick();
        PopupWindow days = popup();
        assertTrue(((CheckBox) days.getContentView().findViewById(R.id.cb_week_1)).isChecked());
        assertTrue(((CheckBox) days.getContentView().findViewById(R.id.cb_week_7)).isChecked());
        // Checking day 3 turns the mask 0x41 into 0x45, adding 0x04. With days 1 and 7 already
        // checked, day n maps to bit n - 1.
        days.getContentView().findViewById(R.id.cb_week_3).performClick();
        days.getContentView().findViewById(R.id.tv_sunrise_pop_download).performClick();
        // Pressing download closes the day popup before the success toast is awaited.
        assertFalse(days.isShowing());
        AppRun.idleUntil(() -> sunrise.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[]{1, 0x45, 6, 30, 18, 15}, AppRun.CONTROLLER.sunrise);
    }

    @Test
    public void theDialSetsTheMorningAndEveningTimes() {
        AppRun.CONTROLLER.sunrise = new byte[]{0, 0x7F, 6, 0, 18, 0};
        SunriseActivity sunrise = open();
        AppRun.idleUntil(() -> "06:00".equals(text(sunrise, R.id.tv_time_morning)));
        View dial = sunrise.findViewById(R.id.circle_progress_bar4);

        // One press left of centre moves the morning time from 06:00 to 07:15.
        touchLeftOfCentre(dial);
        assertEquals("07:15", text(sunrise, R.id.tv_time_morning));
        // Tapping the evening row makes the dial edit that time; the same press moves 18:00 to
        // 19:15 and leaves the morning at 07:15.
        sunrise.findViewById(R.id.ll_time_night).performClick();
        touchLeftOfCentre(dial);
        assertEquals("19:15", text(sunrise, R.id.tv_time_night));
        assertEquals("07:15", text(sunrise, R.id.tv_time_morning));

        sunrise.findViewById(R.id.iv_pic).performClick();
        popup().getContentView().findViewById(R.id.tv_sunrise_pop_download).performClick();
        // Byte 5 is the last to change, so the whole array is compared only once the evening
        // minute has arrived.
        AppRun.idleUntil(() -> AppRun.CONTROLLER.sunrise[5] == 15);
        assertArrayEquals(new byte[]{0, 0x7F, 7, 15, 19, 15}, AppRun.CONTROLLER.sunrise);
    }

    @Test
    public void theSwitchReachesTheController() {
        AppRun.CONTROLLER.sunrise = new byte[]{0, 0x7F, 6, 0, 18, 0};
        SunriseActivity sunrise = open();
        AppRun.idleUntil(() -> "06:00".equals(text(sunrise, R.id.tv_time_morning)));

        sunrise.findViewById(R.id.on_off).performClick();
        // From an off state (byte 0 = 0) the switch reads checked straight after the click, before
        // the controller confirms it.
        assertTrue(((Switch) sunrise.findViewById(R.id.on_off)).isChecked());
        AppRun.idleUntil(() -> AppRun.CONTROLLER.sunrise[0] == 1);
    }

    @Test
    public void previewShowsTheCountDownAndATapOrBackStopsIt() {
        SunriseActivity sunrise = open();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            sunrise.findViewById(R.id.rl_fast_layout).performClick();
            PopupWindow overlay = popup();
            assertTrue(overlay.isShowing());
            assertEquals(sunrise.getString(R.string.fast_preview),
                    ((TextView) overlay.getContentView().findViewById(R.id.dialog_tv)).getText().toString());
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 19 03 00 01 01"));
            // A tap on the overlay closes it and sends the stop line awaited next.
            overlay.getContentView().findViewById(R.id.ll_progress_layout).performClick();
            assertFalse(overlay.isShowing());
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 33 00 00 00"));

            sunrise.findViewById(R.id.rl_slow_layout).performClick();
            PopupWindow slow = popup();
            assertEquals(sunrise.getString(R.string.slow_preview),
                    ((TextView) slow.getContentView().findViewById(R.id.dialog_tv)).getText().toString());
            // The slow preview sends the same command as the fast one with only the final byte
            // different.
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 19 03 00 01 02"));
            // The back key is passed straight to `onKeyDown` and must close the overlay as the tap
            // did.
            sunrise.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(slow.isShowing());
            // With a limit of -1, `split` keeps trailing empty strings, so a length of 3 means
            // exactly two stop lines: one from the tap and one from the back key.
            AppRun.idleUntil(() -> log.toString().split("<- C0 0A 11 01 33 00 00 00", -1).length == 3);
        } finally {
            // The original stream is restored even on failure, since `System.out` is shared by
            // every later test.
            System.setOut(out);
        }
    }

    private static SunriseActivity open() {
        MainActivity home = AppRun.home();
        home.findViewById(R.id.home_main_icon_layout_4).performClick();
        return AppRun.next(home, SunriseActivity.class);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A press on the dial's ring level with its centre, a quarter turn from its start. */
    private static void touchLeftOfCentre(View dial) {
        long t = SystemClock.uptimeMillis();
        // The x coordinate lies 40 % of the smaller side left of centre, at mid-height, placing
        // the press on the ring at the point the dial doc calls a quarter turn from its start.
        float x = dial.getWidth() / 2 - Math.min(dial.getWidth(), dial.getHeight()) * 0.4f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The down and up events share one time and point, so the dial sees a press with no
            // drag.
            MotionEvent e = MotionEvent.obtain(t, t, action, x, dial.getHeight() / 2, 0);
            dial.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static String text(SunriseActivity sunrise, int id) {
        return ((TextView) sunrise.findViewById(id)).getText().toString();
    }

}
