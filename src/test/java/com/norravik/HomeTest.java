/*
 * Checks the home screen against AppRun's controller: the connection, its loss and return, the
 * power switch, the pulse on the running mode's tile, the background picture and leaving on back.
 * Tests change fields of the shared controller before AppRun.home() opens the screen, so each test
 * sets what it reads. A second LampControllerStub is reached by pointing lamp.port at it, and the
 * port is restored in finally so later launches connect to the shared one.
 */
package com.norravik;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norravik.app.home.activity.MainActivity;
import com.norravik.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.Permission;

import javax.imageio.ImageIO;

import lampstub.LampControllerStub;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Shared with AppRun, so fields set here are what a screen launched afterwards reads.
     */
    private static final LampControllerStub CONTROLLER = AppRun.CONTROLLER;

    @Test
    public void connectsThenShowsLossAndReconnects() throws Exception {
        // The controller's clock starts one day behind; the check below finds it within 3 s after
        // start-up, so connecting sets the controller's time.
        CONTROLLER.clockOffsetMillis = -86_400_000L;
        MainActivity home = AppRun.home();
        assertEquals(home.getString(R.string.connect_successful), ShadowToast.getTextOfLatestToast());
        // Start-up shows exactly one toast, connect_successful.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(Math.abs(CONTROLLER.clockOffsetMillis) < 3000);
        // With the sensor at 25 the More tile passes a temperature extra of 0; the spare, at 0xFF,
        // gives 1.
        assertEquals(0, moreTemperatureExtra(home));

        LampControllerStub spare = new LampControllerStub(0xFF);
        String port = System.getProperty("lamp.port");
        // Only screens launched after this point use the new port, and the shared controller keeps
        // running.
        System.setProperty("lamp.port", String.valueOf(spare.start(0)));
        try {
            MainActivity other = AppRun.home(spare);
            TextView back = other.findViewById(R.id.tv_back);
            assertEquals(1, moreTemperatureExtra(other));
            spare.stop();
            // Stopping the spare ends the connection, and the back view then appears with the
            // break_pic icon.
            AppRun.idleUntil(() -> back.getVisibility() == View.VISIBLE);
            assertEquals(R.mipmap.break_pic, shadowOf(back.getCompoundDrawables()[0]).getCreatedFromResId());

            System.setProperty("lamp.port", port);
            int before = CONTROLLER.accepted;
            // Stopping and starting the screen reconnects, now to the restored port, which hides
            // the icon again and raises the shared controller's accepted count.
            getInstrumentation().callActivityOnStop(other);
            getInstrumentation().callActivityOnStart(other);
            AppRun.idleUntil(() -> back.getVisibility() == View.INVISIBLE && CONTROLLER.accepted > before);
        } finally {
            System.setProperty("lamp.port", port);
            spare.stop();
        }
    }

    @Test
    public void powerSwitchTogglesTheLampsAndFollowsTheDevice() {
        // An on value of 1 shows the open switch image after start-up.
        CONTROLLER.on = 1;
        ImageView power = AppRun.home().findViewById(R.id.iv_switches);
        assertEquals(R.mipmap.switch_image_open, shadowOf(power.getDrawable()).getCreatedFromResId());
        power.performClick();
        // Each click flips the controller's on value, and the image is checked once that change
        // has arrived.
        AppRun.idleUntil(() -> CONTROLLER.on == 0);
        assertEquals(R.mipmap.switch_image_close, shadowOf(power.getDrawable()).getCreatedFromResId());
        power.performClick();
        AppRun.idleUntil(() -> CONTROLLER.on == 1);
        assertEquals(R.mipmap.switch_image_open, shadowOf(power.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void runningModeTilePulses() {
        // Only tile 2, the one for CLOUDY, shows its image_scale view with an animation; the other
        // tiles have it gone and without one.
        CONTROLLER.mode = LampControllerStub.CLOUDY;
        MainActivity home = AppRun.home();
        int[] tiles = {R.id.home_main_icon_layout_1, R.id.home_main_icon_layout_2, R.id.home_main_icon_layout_3,
                R.id.home_main_icon_layout_4, R.id.home_main_icon_layout_5, R.id.home_main_icon_layout_6};
        for (int tile : tiles) {
            View pulse = home.findViewById(tile).findViewById(R.id.image_scale);
            boolean cloudy = tile == R.id.home_main_icon_layout_2;
            assertEquals(cloudy ? View.VISIBLE : View.GONE, pulse.getVisibility());
            assertEquals(cloudy, pulse.getAnimation() != null);
        }
    }

    @Test
    public void backgroundPictureFromAlbumOrCameraIsShownAndRestored() throws Exception {
        MainActivity home = AppRun.home();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG is needed because the picture's width is read from the decoded drawable.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The gallery's content Uri, served here by the content resolver.
        Uri album = Uri.parse("content://gallery/images/7");
        shadowOf(home.getContentResolver()).registerInputStreamSupplier(album, () -> new ByteArrayInputStream(png.toByteArray()));

        IntentForResult pick = choose(home, R.id.tv_main_popwindow_album);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Album picks use request code 222, and camera shots 111.
        assertEquals(222, pick.requestCode);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(album));
        assertEquals(3, pictureWidth(home));
        // A newly launched home screen shows the same picture, so the choice is kept across
        // launches.
        assertEquals(3, pictureWidth(AppRun.home()));

        IntentForResult cancelled = choose(home, R.id.tv_main_popwindow_album);
        // A cancelled pick leaves both the picture and the stored photoUri as they were.
        shadowOf(home).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, pictureWidth(home));
        assertEquals(album.toString(), savedPhotoUri(home));

        IntentForResult camera = choose(home, R.id.tv_main_popwindow_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(111, camera.requestCode);
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is handed a FileProvider Uri under the app's package name.
        assertEquals("com.norravik.fileprovider", photo.getAuthority());
        try (OutputStream out = home.getContentResolver().openOutputStream(photo)) {
            ImageIO.write(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // The camera result carries no data, so the picture is loaded from the Uri the app handed
        // out.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(5, pictureWidth(home));
        assertEquals(5, pictureWidth(AppRun.home()));
    }

    @Test
    @SuppressWarnings("removal")
    public void backKeyAsksBeforeLeaving() {
        MainActivity home = AppRun.home();
        // The first back opens an AlertDialog, and its negative button only closes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog && ask.isShowing());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper runs before the check so that posted work has happened.
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
        assertFalse(ask.isShowing() || home.isFinishing());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button leads to System.exit on the main looper; a security manager that
        // allows everything but exit turns that call into an exception carrying the status.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowLooper.idleMainLooper(100, MILLISECONDS);
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            // The status passed to exit is 10.
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The screen is also finishing.
        assertTrue(home.isFinishing());
    }

    /** Opens the camera icon's popup, picks an entry and returns the request it started. */
    private static IntentForResult choose(MainActivity home, int entry) {
        // The camera icon opens a popup, and picking an entry closes it and starts an activity for
        // result.
        home.findViewById(R.id.iv_camera).performClick();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private static int pictureWidth(MainActivity home) {
        return ((ImageView) home.findViewById(R.id.iv_background)).getDrawable().getIntrinsicWidth();
    }

    private static String savedPhotoUri(MainActivity home) {
        return home.getSharedPreferences(Constant.APPNAME, Context.MODE_PRIVATE).getString("photoUri", null);
    }

    /**
     * Tile 6 starts the More screen; its temperature extra is read from the intent, or -1 when the
     * extra is absent.
     */
    private static int moreTemperatureExtra(MainActivity home) {
        home.findViewById(R.id.home_main_icon_layout_6).performClick();
        return shadowOf(home).getNextStartedActivity().getIntExtra("temperature", -1);
    }
}
