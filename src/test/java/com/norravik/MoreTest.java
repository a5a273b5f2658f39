package com.norravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norravik.app.cloudy.activity.CloudyActivity;
import com.norravik.app.home.activity.MainActivity;
import com.norravik.app.lighting.activity.LightingActivity;
import com.norravik.app.manual.activity.ManualActivity;
import com.norravik.app.more.activity.AboutUsActivity;
import com.norravik.app.more.activity.ControlNumberActivity;
import com.norravik.app.more.activity.DemoActivity;
import com.norravik.app.more.activity.EditNameActivity;
import com.norravik.app.more.activity.MoreActivity;
import com.norravik.app.more.activity.SfotWareUseAgreement;
import com.norravik.app.more.activity.SoftWareUseHelp;
import com.norravik.app.more.activity.TempActivity;
import com.norravik.app.sunrise.activity.SunriseActivity;
import com.norravik.app.timer.activity.TimerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.TimeZone;

import lampstub.LampControllerStub;

/** Job 11: the More screen (tile 6) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {


    /**
     * Each call clicks the tile and takes a fresh `MoreActivity`, so a second call rereads from
     * the controller instead of reusing an earlier screen.
     */
    private static MoreActivity openMore(MainActivity home) {
        home.findViewById(R.id.home_main_icon_layout_6).performClick();
        return AppRun.next(home, MoreActivity.class);
    }

    /**
     * Each row is an included layout whose value sits in a child with the same id,
     * `most_tv_content`, so the row id picks which one is meant.
     */
    private static TextView content(Activity more, int row) {
        return more.findViewById(row).findViewById(R.id.most_tv_content);
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
        from.findViewById(row).performClick();
        // `peekNextStartedActivity` leaves the intent queued, so `AppRun.next` can still consume
        // it after the class check.
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        return AppRun.next(from, type);
    }

    private static void returnResult(Activity to, Activity from) {
        // Robolectric does not route results between activities here, so the child's result code
        // and intent go to the opener's result callback, matched by the child's own starting
        // intent.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void saveName(MoreActivity more, String name) {
        EditNameActivity edit = open(more, R.id.most_device_name, EditNameActivity.class);
        ((EditText) edit.findViewById(R.id.edit_name_et_name)).setText(name);
        edit.findViewById(R.id.tv_save).performClick();
        // Saving finishes the editor; the result is read only once `isFinishing` is true so that
        // it has been set.
        AppRun.idleUntil(edit::isFinishing);
        returnResult(more, edit);
    }

    @Test
    public void showsTheDeviceAndRenamesIt() {
        AppRun.CONTROLLER.name = "Lamp-01";
        MainActivity home = AppRun.home();
        home.getSharedPreferences("norravik", Context.MODE_PRIVATE).edit().putInt("ControlNumber", 4).commit();
        // The offset puts the controller's clock at 2031-05-06 07:08:09 when this line runs,
        // independent of the real date.
        AppRun.CONTROLLER.clockOffsetMillis = Duration.between(LocalDateTime.now(), LocalDateTime.of(2031, 5, 6, 7, 8, 9)).toMillis();
        MoreActivity more = openMore(home);
        TextView name = content(more, R.id.most_device_name);
        TextView clock = content(more, R.id.most_device_date);
        // The prefix "07:0" accepts 07:08 or 07:09, so the check passes even if a minute rolls
        // over while waiting.
        AppRun.idleUntil(() -> "Lamp-01".contentEquals(name.getText()) && clock.getText().toString().startsWith("2031-05-06 07:0"));
        String shown = clock.getText().toString();
        // Waiting for the text to differ from the first reading shows the clock keeps refreshing
        // while the screen is open.
        AppRun.idleUntil(() -> !shown.contentEquals(clock.getText()));
        // The row reflects the count of 4 stored in preferences above.
        assertEquals("4", content(more, R.id.most_channel).getText().toString());

        saveName(more, "Reef-7");
        assertEquals("Reef-7", name.getText().toString());
        TextView title = home.findViewById(R.id.textView_content);
        // A rename has to reach both the controller's name and the title on the home screen, which
        // stays open under More.
        AppRun.idleUntil(() -> "Reef-7".equals(AppRun.CONTROLLER.name) && "Reef-7".contentEquals(title.getText()));

        saveName(more, "");
        // An empty name is not applied. The row keeps "Reef-7", and a freshly opened More screen
        // still reads "Reef-7" from the controller.
        assertEquals("Reef-7", name.getText().toString());
        TextView reread = content(openMore(home), R.id.most_device_name);
        AppRun.idleUntil(() -> "Reef-7".contentEquals(reread.getText()));
    }

    @Test
    public void temperatureRowFollowsTheSensorAndSetsThePoint() {
        AppRun.CONTROLLER.temperature = 25;
        AppRun.CONTROLLER.setPoint = 70;
        MoreActivity more = openMore(AppRun.home());
        assertEquals(View.VISIBLE, more.findViewById(R.id.most_temp).getVisibility());
        TempActivity temp = open(more, R.id.most_temp, TempActivity.class);
        SeekBar bar = temp.findViewById(R.id.isb_seekbar);
        // With a set point of 70 the bar opens at 40, matching the rule the later check uses: set
        // point = progress + 30.
        AppRun.idleUntil(() -> bar.getProgress() == 40 && bar.getWidth() > 0);
        String[] drawn = new String[1];
        // The `Canvas` subclass records the last string the circle draws instead of rendering it,
        // so the shown temperature can be compared as text.
        temp.findViewById(R.id.circle_progress_bar1).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn[0] = text;
            }
        });
        assertEquals("25", drawn[0]);

        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.5f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, y, 0));
        // The drag goes from half to 80 % of the bar's width, so the progress must move off 40.
        assertNotEquals(40, bar.getProgress());
        // The controller's set point follows the new progress by the same +30 offset.
        AppRun.idleUntil(() -> AppRun.CONTROLLER.setPoint == bar.getProgress() + 30);

        try {
            AppRun.CONTROLLER.temperature = 0xFF;
            // A reading of 0xFF makes a freshly opened More screen hide the temperature row.
            assertEquals(View.GONE, openMore(AppRun.home()).findViewById(R.id.most_temp).getVisibility());
        } finally {
            // The reset in `finally` keeps later tests from seeing the 0xFF reading if the
            // assertion fails.
            AppRun.CONTROLLER.temperature = 25;
        }
    }

    @Test
    public void channelCountIsKeptInOneToFive() {
        MainActivity home = AppRun.home();
        // 9 lies outside the range this test expects.
        home.getSharedPreferences("norravik", Context.MODE_PRIVATE).edit().putInt("ControlNumber", 9).commit();
        MoreActivity more = openMore(home);
        ControlNumberActivity count = open(more, R.id.most_channel, ControlNumberActivity.class);
        assertEquals(View.VISIBLE, count.findViewById(R.id.cb_control_number_fifth).getVisibility());
        // Opening the channel screen clamps the stored 9 down to 5 in preferences and checks the
        // fifth box.
        assertEquals(5, home.getSharedPreferences("norravik", Context.MODE_PRIVATE).getInt("ControlNumber", 0));

        count.findViewById(R.id.rl_control_number_third).performClick();
        assertEquals(View.VISIBLE, count.findViewById(R.id.cb_control_number_third).getVisibility());
        // Picking the third row moves the check: the third box shows and the fifth becomes
        // invisible, so only one stays checked.
        assertEquals(View.INVISIBLE, count.findViewById(R.id.cb_control_number_fifth).getVisibility());
        count.findViewById(R.id.tv_back).performClick();
        // The back button returns the pick as a result; after delivery, both the row text and the
        // stored count read 3.
        returnResult(more, count);
        assertEquals("3", content(more, R.id.most_channel).getText().toString());
        assertEquals(3, home.getSharedPreferences("norravik", Context.MODE_PRIVATE).getInt("ControlNumber", 0));
    }

    @Test
    public void factoryResetRestoresTheDefaultsAfterTheConfirm() {
        MoreActivity more = openMore(AppRun.home());
        AppRun.CONTROLLER.name = "Reef-7";
        AppRun.CONTROLLER.setPoint = 80;
        AppRun.CONTROLLER.mode = LampControllerStub.CLOUDY;
        more.findViewById(R.id.most_setting).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> more.getString(R.string.setting_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Lamp-01", AppRun.CONTROLLER.name);
        // The name, set point and mode seeded above go back to "Lamp-01", 55 and `MANUAL` once the
        // success toast shows.
        assertEquals(55, AppRun.CONTROLLER.setPoint);
        assertEquals(LampControllerStub.MANUAL, AppRun.CONTROLLER.mode);
    }

    @Test
    public void rowsOpenTheirScreens() {
        MoreActivity more = openMore(AppRun.home());
        ImageView help = open(more, R.id.most_soft_help, SoftWareUseHelp.class).findViewById(R.id.help_img);
        // The help image is checked by the resource it was loaded from, `help_en`.
        assertEquals(R.mipmap.help_en, shadowOf(help.getDrawable()).getCreatedFromResId());
        open(more, R.id.most_soft_agreement, SfotWareUseAgreement.class);
        AboutUsActivity about = open(more, R.id.most_about_us, AboutUsActivity.class);
        TextView version = about.findViewById(R.id.about_us_tv_version);
        assertEquals("Norravik  V1.0", version.getText().toString());
        // In a zone whose short name ("CST") also names another zone, the device gets local time.
        AppRun.CONTROLLER.clockOffsetMillis = -86_400_000L;
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched so `sendSystemTime` runs under Asia/Shanghai; the `finally`
        // below restores the old zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            about.sendSystemTime();
            // An offset under 3 s means the device now holds the phone's local time, not a time
            // shifted by reading the zone's short name as a different zone.
            AppRun.idleUntil(() -> Math.abs(AppRun.CONTROLLER.clockOffsetMillis) < 3000);
        } finally {
            TimeZone.setDefault(zone);
        }

        DemoActivity demo = open(more, R.id.most_demo, DemoActivity.class);
        int[] rows = {R.id.most_demo_manual, R.id.most_demo_cloudy, R.id.most_demo_lighting, R.id.most_demo_sunrise, R.id.most_demo_timer};
        Class<?>[] screens = {ManualActivity.class, CloudyActivity.class, LightingActivity.class, SunriseActivity.class, TimerActivity.class};
        for (int i = 0; i < rows.length; i++) {
            demo.findViewById(rows[i]).performClick();
            // `getNextStartedActivity` removes each intent as it is read, so every loop pass sees
            // the activity started by its own click.
            Intent started = shadowOf(demo).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each demo row opens its screen with the "DisplayMode" extra set to the string
            // "DisplayMode".
            assertEquals("DisplayMode", started.getStringExtra("DisplayMode"));
        }
    }
}
