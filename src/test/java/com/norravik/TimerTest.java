package com.norravik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norravik.app.home.activity.MainActivity;
import com.norravik.app.timer.activity.ChartView;
import com.norravik.app.timer.activity.EditLineActivity;
import com.norravik.app.timer.activity.FrameData;
import com.norravik.app.timer.activity.TimerActivity;
import com.norravik.app.timer.activity.TimerAddOrEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 10: the Timer screen (tile 5) against the controller's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /** [power, days, timer id, frame count, then per frame h, m, five levels, effect]. */
    private static final byte[] CURVE = {1, 0x7F, 3, 3,
            0, 0, 0, 0, 0, 0, 0, 0,
            12, 0, 90, 70, 50, 30, 10, 0,
            24, 0, 0, 0, 0, 0, 0, 0};


    /**
     * The curve is cloned so the controller can change its copy while `CURVE` stays the same for
     * the next test.
     */
    private static TimerActivity openTimer(MainActivity home, byte[] curve) {
        AppRun.CONTROLLER.timer = curve.clone();
        home.findViewById(R.id.home_main_icon_layout_5).performClick();
        TimerActivity timer = AppRun.next(home, TimerActivity.class);
        ChartView chart = timer.findViewById(R.id.charView);
        // `curve[3]` is the frame count, so the wait ends only when every frame is parsed and the
        // chart has a width for touches and drawing.
        AppRun.idleUntil(() -> chart.getFrames().size() == curve[3] && chart.getWidth() > 0);
        return timer;
    }

    private static View weekDialog(TimerActivity timer) {
        timer.findViewById(R.id.download).performClick();
        // The download button opens a weekday dialog; its root view is returned so the day boxes
        // and its own download button can be found by id.
        return ShadowDialog.getLatestDialog().findViewById(R.id.all).getRootView();
    }

    private static RecyclerView openLines(TimerActivity timer) {
        timer.findViewById(R.id.iv_lines).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_line);
        // The wait lasts until every adapter row has a laid-out child, because the test reaches
        // rows by `getChildAt`.
        AppRun.idleUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static String[] savedLines(Context context) {
        // A missing key falls back to "[]", so the method returns an empty array instead of null
        // before any line is saved.
        String json = context.getSharedPreferences("norravik", Context.MODE_PRIVATE).getString(TimerActivity.LINE_DATA_KEY, "[]");
        return new Gson().fromJson(json, String[].class);
    }

    /** Opens the editor as Android does, with the frames parcelled rather than shared. */
    private static ActivityController<TimerAddOrEditActivity> openEditor(TimerActivity timer) {
        Parcel parcel = Parcel.obtain();
        shadowOf(timer).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        copy.setExtrasClassLoader(FrameData.class.getClassLoader());
        return Robolectric.buildActivity(TimerAddOrEditActivity.class, copy).setup();
    }

    private static void returnResult(TimerActivity timer, Activity from) {
        // Robolectric does not deliver results itself, so the editor's result code and intent go
        // to the timer's result callback, matched by the editor's starting intent.
        shadowOf(timer).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void fetchesEditsAndDownloadsTheCurve() {
        MainActivity home = AppRun.home();
        TimerActivity timer = openTimer(home, CURVE);
        ChartView chart = timer.findViewById(R.id.charView);
        // Frame 1 holds the five levels of the 12:00 entry in `CURVE`.
        assertArrayEquals(new byte[]{90, 70, 50, 30, 10}, chart.getFrames().get(1).getBrightnesses());
        assertTrue(((Switch) timer.findViewById(R.id.on_off)).isChecked());

        // Previous then next leaves the cursor on the 12:00 frame, so add opens the editor on that
        // point.
        timer.findViewById(R.id.previous).performClick();
        timer.findViewById(R.id.next).performClick();
        timer.findViewById(R.id.add).performClick();
        TimerAddOrEditActivity editor = openEditor(timer).get();
        ((SeekBar) editor.findViewById(R.id.layout_brightness1).findViewById(R.id.seekbar1)).setProgress(40);
        editor.findViewById(R.id.btn_jumping).performClick();
        editor.findViewById(R.id.back).performClick();
        assertEquals(90, chart.getFrames().get(1).getBrightnesses()[0]); // until the result comes back
        returnResult(timer, editor);
        // Only after the result is delivered does channel 1 of the 12:00 frame drop from 90 to 40.
        assertArrayEquals(new byte[]{40, 70, 50, 30, 10}, chart.getFrames().get(1).getBrightnesses());

        View days = weekDialog(timer);
        // "all" clears the 0x7F mask first; Monday, Wednesday and Friday then give bits 0, 2 and
        // 4, so 1 + 4 + 16 = 21 in byte 1.
        days.findViewById(R.id.all).performClick();
        days.findViewById(R.id.monday).performClick();
        days.findViewById(R.id.wednesday).performClick();
        days.findViewById(R.id.friday).performClick();
        days.findViewById(R.id.download).performClick();
        AppRun.idleUntil(() -> timer.getString(R.string.setting_successful).equals(ShadowToast.getTextOfLatestToast()));
        // Besides the days and the new level, frame 1's effect byte went from 0 to 0x1F after the
        // jump button press in the editor.
        assertArrayEquals(new byte[]{1, 21, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0,
                12, 0, 40, 70, 50, 30, 10, 0x1F,
                24, 0, 0, 0, 0, 0, 0, 0}, AppRun.CONTROLLER.timer);
        String[] lines = savedLines(timer);
        assertEquals(1, lines.length);
        // Downloading also saves the line, stored as name, an underscore, the days value 21, then
        // "&" and the frames.
        assertTrue(lines[0], lines[0].startsWith("Default name_21&"));
    }

    @Test
    public void homeKeyOrPauseStopsAPlayAndIsHarmlessWithout() throws InterruptedException {
        TimerActivity timer = openTimer(AppRun.home(), CURVE);
        ChartView chart = timer.findViewById(R.id.charView);
        View play = timer.findViewById(R.id.play);
        View pause = timer.findViewById(R.id.pause);
        // The home key is sent as the system's close-dialogs broadcast with the reason "homekey".
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        timer.sendBroadcast(homeKey);
        // Idling the main looper delivers the broadcast; with nothing playing, play stays visible.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, play.getVisibility());

        // The cursor stands on 12:00 (90 70 50 30 10), drawn as the screen would, readouts and
        // all; the play's first frame still carries 00:00's levels.
        timer.findViewById(R.id.previous).performClick();
        timer.findViewById(R.id.next).performClick();
        List<String> drawn = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The chart is drawn to a recording `Canvas` that collects every string, and the cursor's
        // five readouts must be among them.
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("90%", "70%", "50%", "30%", "10%")));
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            play.performClick();
            // Playing sends the 0x29 command to the device.
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 29"));
        } finally {
            System.setOut(out);
        }
        String sent = log.toString();
        int first = sent.indexOf("<- C0 0A 11 01 29");
        // 41 characters is "<- " plus the 13 bytes of that line, so the substring covers exactly
        // one full command.
        assertEquals("<- C0 0A 11 01 29 00 00 05 00 00 00 00 00", sent.substring(first, first + 41));
        // While a play runs, the add button is disabled.
        assertFalse(timer.findViewById(R.id.add).isEnabled());
        // A close-dialogs broadcast with any other reason, here "recentapps", leaves the play
        // running and pause showing.
        timer.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, pause.getVisibility());

        timer.sendBroadcast(homeKey);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        // Stopping the play re-enables every control it had disabled.
        for (int id : new int[]{R.id.add, R.id.remove, R.id.previous, R.id.next, R.id.download, R.id.delete, R.id.on_off}) {
            assertTrue(timer.findViewById(id).isEnabled());
        }
        // A tick already running when the play stopped may still post; after that none come.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        // The cursor's x is read after one tick's allowance and again after 200 ms; being equal
        // shows no further ticks move it.
        float stopped = chart.getCurrentX();
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(stopped, chart.getCurrentX(), 0f);

        // Pause during a play: the cursor's time has followed it, and 0x27 reaches the device.
        play.performClick();
        // Assuming `getCurrentTime` counts minutes, as the 24 * 60 check elsewhere suggests, a
        // value above 60 means the cursor has moved more than an hour during the play.
        AppRun.idleUntil(() -> chart.getCurrentTime() > 60);
        assertTrue(pause.isEnabled());
        // The buffer is cleared and rewrapped so only lines from the pause click are searched.
        log.reset();
        System.setOut(new PrintStream(log, true));
        try {
            pause.performClick();
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 27 00 00 00"));
        } finally {
            System.setOut(out);
        }
        assertEquals(View.VISIBLE, play.getVisibility());
        assertTrue(timer.findViewById(R.id.add).isEnabled());
        byte[] cursor = chart.axis2Time();
        // The time from the cursor's x position, as [hour, minute], agrees with the stored current
        // time to within one minute.
        assertEquals(cursor[0] * 60 + cursor[1], chart.getCurrentTime(), 1);
    }

    @Test
    public void switchSetsTheTimerPowerEvenWhenTheDeviceReportsOff() {
        byte[] off = CURVE.clone();
        // Byte 0 of the curve is the timer's power; a device that reports 0 opens with the switch
        // unchecked.
        off[0] = 0;
        TimerActivity timer = openTimer(AppRun.home(), off);
        Switch onOff = timer.findViewById(R.id.on_off);
        assertFalse(onOff.isChecked());
        onOff.performClick();
        // Each click flips byte 0 on the controller, from 0 to 1 and back to 0.
        AppRun.idleUntil(() -> AppRun.CONTROLLER.timer[0] == 1);
        onOff.performClick();
        AppRun.idleUntil(() -> AppRun.CONTROLLER.timer[0] == 0);
    }

    @Test
    public void savedLinesArePickedMatchedCreatedAndDeleted() {
        // Each saved line is a name with "_" and a days value, then "&", then a JSON array of
        // frames with time [h, m], five levels and an effect.
        String reef = "[{\"time\":[0,0],\"brightnesses\":[0,0,0,0,0],\"effect\":0},"
                + "{\"time\":[12,0],\"brightnesses\":[90,70,50,30,10],\"effect\":0},"
                + "{\"time\":[24,0],\"brightnesses\":[0,0,0,0,0],\"effect\":0}]";
        String night = "[{\"time\":[0,0],\"brightnesses\":[0,0,0,0,0],\"effect\":0},"
                + "{\"time\":[20,0],\"brightnesses\":[10,10,10,10,10],\"effect\":1},"
                + "{\"time\":[24,0],\"brightnesses\":[0,0,0,0,0],\"effect\":0}]";
        MainActivity home = AppRun.home();
        home.getSharedPreferences("norravik", Context.MODE_PRIVATE).edit().putString(TimerActivity.LINE_DATA_KEY,
                new Gson().toJson(Arrays.asList("Reef_127&" + reef, "Night_light_3&" + night))).commit();
        TimerActivity timer = openTimer(home, CURVE);
        ChartView chart = timer.findViewById(R.id.charView);
        TextView name = timer.findViewById(R.id.tv_line_name);
        // The title drops the days suffix: "Reef_127" shows as "Reef". Reef's 127 equals the
        // device's 0x7F, so it is the line shown on open.
        assertEquals("Reef", name.getText().toString());

        RecyclerView list = openLines(timer);
        // Row 1 shows "Night_light", so only the final "_3" is cut, not every underscore.
        assertEquals("Night_light", ((TextView) list.getChildAt(1).findViewById(R.id.tv_line_name)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("Night_light", name.getText().toString());
        FrameData picked = chart.getFrames().get(1);
        assertEquals(20, picked.getTime()[0]);
        assertEquals(1, picked.getEffect());
        View days = weekDialog(timer);
        // Picking the line loads its days value 3: bits 0 and 1 check Monday and Tuesday but leave
        // Wednesday clear.
        assertTrue(((CheckBox) days.findViewById(R.id.tuesday)).isChecked());
        assertFalse(((CheckBox) days.findViewById(R.id.wednesday)).isChecked());
        days.findViewById(R.id.download).performClick();
        // Index 12 is frame 1's hour (4 header bytes + 8), so 20 confirms the 20:00 point of the
        // night line reached the device.
        AppRun.idleUntil(() -> AppRun.CONTROLLER.timer[1] == 3 && AppRun.CONTROLLER.timer[12] == 20);
        String[] lines = savedLines(timer);
        assertEquals(2, lines.length);
        // Downloading a picked line saves no duplicate; the list keeps two entries with
        // "Night_light_3" still second.
        assertTrue(lines[1], lines[1].startsWith("Night_light_3&"));

        openLines(timer);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_line).performClick();
        // A new line resets the title to "Default name" and leaves the chart with two frames.
        assertEquals("Default name", name.getText().toString());
        assertEquals(2, chart.getFrames().size());

        // The long press is consumed, so no click follows when the finger lifts.
        RecyclerView shown = openLines(timer);
        // `performLongClick` returns true only when the listener consumes the press.
        assertTrue(shown.getChildAt(0).performLongClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> savedLines(timer).length == 1);
        lines = savedLines(timer);
        assertTrue(lines[0], lines[0].startsWith("Night_light_3&"));
        // After the confirm, both the stored list and the open dialog's adapter drop Reef and keep
        // one line.
        assertEquals(1, shown.getAdapter().getItemCount());
    }

    @Test
    public void renameRefusesAnEmptyName() {
        TimerActivity timer = openTimer(AppRun.home(), CURVE);
        timer.findViewById(R.id.tv_line_name).performClick();
        EditLineActivity edit = AppRun.next(timer, EditLineActivity.class);
        EditText field = edit.findViewById(R.id.et_line_name);
        assertEquals("Default name", field.getText().toString());
        field.setText("");
        // The toast count is taken first so the check shows the empty name caused exactly one new
        // toast.
        int toasts = ShadowToast.shownToastCount();
        edit.findViewById(R.id.btn_confirm).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // An empty name keeps the editor open; a non-empty one finishes it and the new name
        // reaches the timer title through the result.
        assertFalse(edit.isFinishing());
        field.setText("Reef");
        edit.findViewById(R.id.btn_confirm).performClick();
        assertTrue(edit.isFinishing());
        returnResult(timer, edit);
        assertEquals("Reef", ((TextView) timer.findViewById(R.id.tv_line_name)).getText().toString());
    }

    @Test
    public void stepRemoveDeleteAllAndDownloadWithoutPoints() {
        byte[] curve = {0, 0x7F, 1, 4,
                0, 0, 0, 0, 0, 0, 0, 0,
                8, 0, 80, 60, 40, 20, 10, 0,
                18, 0, 80, 60, 40, 20, 10, 0,
                24, 0, 0, 0, 0, 0, 0, 0};
        TimerActivity timer = openTimer(AppRun.home(), curve);
        ChartView chart = timer.findViewById(R.id.charView);
        timer.findViewById(R.id.previous).performClick();
        // The curve has points at 0:00, 8:00, 18:00 and 24:00; from 8:00 the cursor steps back to
        // 0:00.
        assertEquals(0, chart.getCurrentTime());
        timer.findViewById(R.id.previous).performClick();
        // One more step back wraps round to 24:00.
        assertEquals(24 * 60, chart.getCurrentTime());
        timer.findViewById(R.id.remove).performClick();
        // Remove at 24:00 leaves all four frames.
        assertEquals(4, chart.getFrames().size());
        timer.findViewById(R.id.next).performClick();
        timer.findViewById(R.id.next).performClick();
        // From 24:00, next wraps to 0:00 and a second next reaches 8:00.
        assertEquals(8 * 60, chart.getCurrentTime());

        timer.findViewById(R.id.remove).performClick();
        assertEquals(3, chart.getFrames().size());
        // Removing 8:00 leaves three frames, and 18:00 moves up to index 1.
        assertEquals(18, chart.getFrames().get(1).getTime()[0]);

        timer.findViewById(R.id.delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel keeps the frames; only the positive button of a second delete empties the curve
        // to two frames with `hasData` false.
        AppRun.idleUntil(() -> !confirm.isShowing());
        assertEquals(3, chart.getFrames().size());
        timer.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> chart.getFrames().size() == 2);
        assertFalse(chart.hasData());

        Dialog last = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.download).performClick();
        // With no data, download opens no new dialog; the latest dialog is still the earlier one
        // and a toast asks for time points instead.
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals(timer.getString(R.string.edit_time_point), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addInsertsAPointAtTheCursorUpToTheLimit() {
        MainActivity home = AppRun.home();
        // With 3 channels stored, the editor hides the fourth level bar.
        home.getSharedPreferences("norravik", Context.MODE_PRIVATE).edit().putInt("ControlNumber", 3).commit();
        TimerActivity timer = openTimer(home, CURVE);
        ChartView chart = timer.findViewById(R.id.charView);
        // A press at 30 % of the width moves the cursor to a time strictly between 0:00 and 12:00,
        // which the new point must carry.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() * 0.3f, chart.getHeight() / 2f, 0));
        int time = chart.getCurrentTime();
        assertTrue(time > 0 && time < 12 * 60);
        timer.findViewById(R.id.add).performClick();
        TimerAddOrEditActivity editor = openEditor(timer).get();
        assertEquals(View.GONE, editor.findViewById(R.id.layout_brightness4).getVisibility());
        ((SeekBar) editor.findViewById(R.id.layout_brightness2).findViewById(R.id.seekbar1)).setProgress(20);
        editor.findViewById(R.id.back).performClick();
        // Like an edit, the new point reaches the chart only once the result is delivered, and it
        // lands at index 1 between 0:00 and 12:00.
        assertEquals(3, chart.getFrames().size());
        returnResult(timer, editor);
        assertEquals(4, chart.getFrames().size());
        FrameData added = chart.getFrames().get(1);
        assertEquals(time, added.getTime()[0] * 60 + added.getTime()[1]);
        // Only channel 2 was moved, to 20; the other four come back as 100.
        assertArrayEquals(new byte[]{100, 20, 100, 100, 100}, added.getBrightnesses());

        // A device curve that ends at 18:00 keeps a point added after it. Leaving the editor for
        // another app leaves timer mode until it comes back; the system back key hands the point
        // back and leaves timer mode, as the back icon does.
        TimerActivity evening = openTimer(home, new byte[]{1, 0x7F, 3, 2,
                6, 0, 50, 50, 50, 50, 50, 0,
                18, 0, 50, 50, 50, 50, 50, 0});
        ChartView late = evening.findViewById(R.id.charView);
        // Waiting for frame 0 to read 6:00 makes sure the new curve has replaced the one from the
        // first screen.
        AppRun.idleUntil(() -> late.getFrames().get(0).getTime()[0] == 6);
        // At 75 % of the width the cursor falls after the curve's last point at 18:00.
        late.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, late.getWidth() * 0.75f, late.getHeight() / 2f, 0));
        assertTrue(late.getCurrentTime() > 18 * 60);
        evening.findViewById(R.id.add).performClick();
        ActivityController<TimerAddOrEditActivity> lateEditor = openEditor(evening);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            // Pause and stop, then restart and resume, stand for leaving the editor and coming
            // back; each step is matched by the command it sends.
            lateEditor.pause().stop();
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 28"));
            lateEditor.restart().resume();
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 26"));
            // The log is cleared so the 0x28 awaited next can come only from the back key.
            log.reset();
            lateEditor.get().onBackPressed();
            AppRun.idleUntil(() -> log.toString().contains("<- C0 0A 11 01 28"));
        } finally {
            System.setOut(out);
        }
        returnResult(evening, lateEditor.get());
        assertEquals(3, late.getFrames().size());
        FrameData kept = late.getFrames().get(2);
        // The point added after 18:00 is kept as a third frame at the cursor's time.
        assertEquals(late.getCurrentTime(), kept.getTime()[0] * 60 + kept.getTime()[1]);

        // Four header bytes plus 25 frames of 8 bytes build a curve with 25 points, each at hour i
        // with its first level 50.
        byte[] full = new byte[4 + 25 * 8];
        full[0] = 1;
        full[1] = 0x7F;
        full[3] = 25;
        for (int i = 0; i < 25; i++) {
            full[4 + i * 8] = (byte) i;
            full[6 + i * 8] = 50;
        }
        TimerActivity crowded = openTimer(home, full);
        crowded.findViewById(R.id.add).performClick();
        // At 25 frames add starts no editor and only shows the limit toast.
        assertNull(shadowOf(crowded).getNextStartedActivity());
        assertEquals(crowded.getString(R.string.frames_limit), ShadowToast.getTextOfLatestToast());
    }
}
