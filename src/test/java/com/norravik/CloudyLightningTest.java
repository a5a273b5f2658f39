/*
 * Drives the Cloudy and Lightning screens from their home tiles against AppRun's shared
 * controller, checking that stored settings load into the views and that edits reach the
 * controller. Each test first writes the controller's eight stored bytes, then opens the screen
 * and waits until the loaded values appear, because they arrive as a reply over the connection.
 * The assertions show the layout: byte 0 is the on switch, bytes 1 and 2 the start hour and
 * minute, 3 and 4 the end time, 5 the speed, 6 the strength and 7 a weekday bit mask.
 */
package com.norravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norravik.app.cloudy.activity.CloudyActivity;
import com.norravik.app.cloudy.activity.RepeatDayActivity;
import com.norravik.app.home.activity.MainActivity;
import com.norravik.app.lighting.activity.LightingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Jobs 7 and 8: the Cloudy (home tile 2) and Lightning (home tile 3) screens. */
@RunWith(RobolectricTestRunner.class)
public class CloudyLightningTest {

    @Test
    public void cloudyReadsTheStoredEffectAndSaveReachesTheController() {
        // 0x15 sets bits 0, 2 and 4, which the screen shows as Mon Wed Fri.
        AppRun.CONTROLLER.cloudy = new byte[]{1, 7, 5, 20, 45, 4, 60, 0x15};
        MainActivity home = AppRun.home();
        CloudyActivity cloudy = open(home, R.id.home_main_icon_layout_2, CloudyActivity.class);
        AppRun.idleUntil(() -> "07:05".equals(text(cloudy, R.id.tv_start_time)));
        assertEquals("20:45", text(cloudy, R.id.tv_end_time));
        assertEquals("60%", text(cloudy, R.id.tv_strength_count));
        assertEquals("4" + cloudy.getString(R.string.greed), text(cloudy, R.id.tv_speed_count));
        // Each seek bar sits one below its stored value: strength 60 is progress 59, and speed 4
        // is progress 3.
        assertEquals(59, ((SeekBar) cloudy.findViewById(R.id.sb_strength_seekbar)).getProgress());
        assertEquals(3, ((SeekBar) cloudy.findViewById(R.id.sb_speed_seekbar)).getProgress());
        assertEquals("Mon Wed Fri", text(cloudy, R.id.tv_repeat_content).trim());
        assertTrue(((Switch) cloudy.findViewById(R.id.on_off)).isChecked());

        cloudy.findViewById(R.id.rl_start_time_layout).performClick();
        // The start row opens a popup whose picker changes the shown time at once; hour 9 keeps
        // minute 5, giving 09:05 and a stored byte 1 of 9.
        picker().setHour(9);
        ((SeekBar) cloudy.findViewById(R.id.sb_strength_seekbar)).setProgress(79);
        cloudy.findViewById(R.id.tv_save).performClick();
        AppRun.idleUntil(() -> cloudy.getString(R.string.setting_successful).equals(ShadowToast.getTextOfLatestToast()));
        // Strength progress 79 is saved as 80, and every other byte comes back unchanged.
        assertArrayEquals(new byte[]{1, 9, 5, 20, 45, 4, 80, 0x15}, AppRun.CONTROLLER.cloudy);

        // A fresh screen reads the controller again, so these values prove the save was stored and
        // not only shown.
        CloudyActivity again = open(home, R.id.home_main_icon_layout_2, CloudyActivity.class);
        AppRun.idleUntil(() -> "09:05".equals(text(again, R.id.tv_start_time)));
        assertEquals("80%", text(again, R.id.tv_strength_count));
    }

    @Test
    public void aRefusedTimeToastsAndIsNotSaved() {
        // Start is 08:00 and end is 18:00; the checks below show that a start not earlier than the
        // end is refused with the time_tips toast and the old time is kept.
        AppRun.CONTROLLER.cloudy = new byte[]{0, 8, 0, 18, 0, 3, 1, 0x7F};
        CloudyActivity cloudy = open(AppRun.home(), R.id.home_main_icon_layout_2, CloudyActivity.class);
        AppRun.idleUntil(() -> "08:00".equals(text(cloudy, R.id.tv_start_time)));
        String tips = cloudy.getString(R.string.time_tips);

        cloudy.findViewById(R.id.rl_start_time_layout).performClick();
        // 18:00 equals the end, so it is refused.
        picker().setHour(18);
        assertEquals(tips, ShadowToast.getTextOfLatestToast());
        assertEquals("08:00", text(cloudy, R.id.tv_start_time));

        ShadowToast.reset();
        cloudy.findViewById(R.id.rl_end_time_layout).performClick();
        TimePicker end = picker();
        // 08:00 equals the start and is refused, but the picker keeps hour 8, so the minute change
        // below gives 08:30, which is later than the start and is accepted without a toast.
        end.setHour(8);
        assertEquals(tips, ShadowToast.getTextOfLatestToast());
        assertEquals("18:00", text(cloudy, R.id.tv_end_time));
        ShadowToast.reset();
        end.setMinute(30);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("08:30", text(cloudy, R.id.tv_end_time));

        cloudy.findViewById(R.id.rl_start_time_layout).performClick();
        // The start picker opens at 08:00; minute 30 gives 08:30, equal to the new end, so it is
        // refused.
        picker().setMinute(30);
        assertEquals(tips, ShadowToast.getTextOfLatestToast());
        assertEquals("08:00", text(cloudy, R.id.tv_start_time));

        cloudy.findViewById(R.id.tv_save).performClick();
        // Once byte 4, the end minute, reads 30 the save has arrived, and all eight bytes can be
        // compared.
        AppRun.idleUntil(() -> AppRun.CONTROLLER.cloudy[4] == 30);
        assertArrayEquals(new byte[]{0, 8, 0, 8, 30, 3, 1, 0x7F}, AppRun.CONTROLLER.cloudy);
    }

    @Test
    public void repeatDaysComeBackFromTheirScreenAndAreSaved() {
        AppRun.CONTROLLER.cloudy = new byte[]{0, 8, 0, 18, 0, 3, 50, 0x15};
        CloudyActivity cloudy = open(AppRun.home(), R.id.home_main_icon_layout_2, CloudyActivity.class);
        AppRun.idleUntil(() -> "Mon Wed Fri".equals(text(cloudy, R.id.tv_repeat_content).trim()));

        cloudy.findViewById(R.id.rl_repeat_layout).performClick();
        Intent request = shadowOf(cloudy).peekNextStartedActivity();
        RepeatDayActivity days = AppRun.next(cloudy, RepeatDayActivity.class);
        // The days screen opens with the current mask: Monday shown as checked, Tuesday not.
        assertEquals(View.VISIBLE, days.findViewById(R.id.cb_every_week_1).getVisibility());
        assertEquals(View.INVISIBLE, days.findViewById(R.id.cb_every_week_2).getVisibility());
        // Each row click toggles its day, so Monday goes off and Tuesday on.
        days.findViewById(R.id.rl_every_week_1).performClick();
        days.findViewById(R.id.rl_every_week_2).performClick();
        days.findViewById(R.id.tv_back).performClick();
        assertTrue(days.isFinishing());
        // The result the days screen set on back is delivered to the Cloudy screen here.
        shadowOf(cloudy).receiveResult(request, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        assertEquals("Tue Wed Fri", text(cloudy, R.id.tv_repeat_content).trim());

        cloudy.findViewById(R.id.tv_save).performClick();
        // Tue, Wed and Fri are bits 1, 2 and 4, so the saved mask is 0x16.
        AppRun.idleUntil(() -> AppRun.CONTROLLER.cloudy[7] == 0x16);
    }

    @Test
    public void theSwitchSetsTheStoredOnByte() {
        // Byte 0 of 1 turns the switch on, so waiting on isChecked covers the load.
        AppRun.CONTROLLER.cloudy = new byte[]{1, 8, 0, 18, 0, 3, 50, 0x7F};
        CloudyActivity cloudy = open(AppRun.home(), R.id.home_main_icon_layout_2, CloudyActivity.class);
        Switch onOff = cloudy.findViewById(R.id.on_off);
        AppRun.idleUntil(onOff::isChecked);

        // The switch alone changes byte 0 on the controller, with no press of save.
        onOff.performClick();
        assertFalse(onOff.isChecked());
        AppRun.idleUntil(() -> AppRun.CONTROLLER.cloudy[0] == 0);
    }

    @Test
    public void previewStartsAndStopsOnTheController() {
        AppRun.CONTROLLER.cloudy = new byte[]{0, 8, 0, 18, 0, 4, 1, 0x7F};
        CloudyActivity cloudy = open(AppRun.home(), R.id.home_main_icon_layout_2, CloudyActivity.class);
        // Strength 1 shows as 1%, which marks the load as done.
        AppRun.idleUntil(() -> "1%".equals(text(cloudy, R.id.tv_strength_count)));
        CheckBox preview = cloudy.findViewById(R.id.bt_cloudy_preview_mode);

        // Frames reaching the controller appear on standard out with a "<-" prefix, so the output
        // is captured here and always put back in finally for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            preview.performClick();
            assertEquals(cloudy.getString(R.string.stop_preview_mode), preview.getText().toString());
            // Checking the box starts preview and flips its label; unchecking it sends a second
            // frame that stops preview.
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 19 01 00 02 04 01"));
            preview.performClick();
            assertEquals(cloudy.getString(R.string.preview_mode), preview.getText().toString());
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 33 00 00 00"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void lightningSaveReachesTheControllerAndReadsBack() {
        // 0x60 sets bits 5 and 6, shown as Sat Sun.
        AppRun.CONTROLLER.lightning = new byte[]{1, 6, 30, 21, 0, 2, 1, 0x60};
        MainActivity home = AppRun.home();
        LightingActivity lightning = open(home, R.id.home_main_icon_layout_3, LightingActivity.class);
        AppRun.idleUntil(() -> "06:30".equals(text(lightning, R.id.tv_start_time)));
        assertEquals("21:00", text(lightning, R.id.tv_end_time));
        assertEquals("Sat Sun", text(lightning, R.id.tv_repeat_content).trim());

        assertEquals("1%", text(lightning, R.id.tv_strength_count));

        ((SeekBar) lightning.findViewById(R.id.sb_speed_seekbar)).setProgress(4);
        // Speed progress 4 is saved as 5.
        lightning.findViewById(R.id.tv_save).performClick();
        AppRun.idleUntil(() -> lightning.getString(R.string.setting_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[]{1, 6, 30, 21, 0, 5, 1, 0x60}, AppRun.CONTROLLER.lightning);

        ((SeekBar) lightning.findViewById(R.id.sb_strength_seekbar)).setProgress(89);
        lightning.findViewById(R.id.tv_save).performClick();
        // Strength progress 89 is saved as 90 by a second save from the same open screen.
        AppRun.idleUntil(() -> AppRun.CONTROLLER.lightning[6] == 90);

        LightingActivity again = open(home, R.id.home_main_icon_layout_3, LightingActivity.class);
        AppRun.idleUntil(() -> "90%".equals(text(again, R.id.tv_strength_count)));
    }

    /**
     * A tile click only records the start intent; AppRun.next then creates the screen from it.
     */
    private static <T extends Activity> T open(MainActivity home, int tile, Class<T> type) {
        home.findViewById(tile).performClick();
        return AppRun.next(home, type);
    }

    /** The time picker of the popup the screen showed last. */
    private static TimePicker picker() {
        // The popup is looked up on the application, where the latest shown popup window is
        // recorded.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.timePicker);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
