/*
 * Exercises Camera_Main_Screen under Robolectric. Captures from the button or a volume key must
 * save photos whose stamps sit where the preview shows them. The tests also cover flash, camera
 * flip, aspect ratio, hidden stamps, navigation and the clock timer's lifetime. open() waits for
 * pictureReady and a visible time stamp, the state every capture needs. captureWith triggers a
 * capture, waits for the save to end and decodes the newest file; StampPositionTest reuses it,
 * hence static and package-visible.
 */
package beldalor.claptofindphone.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import beldalor.claptofindphone.GalleryWall.SavedImageTab;
import beldalor.claptofindphone.R;
import beldalor.claptofindphone.Screens;
import beldalor.claptofindphone.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class CameraMainScreenTest {
    /**
     * Expected default colour of the time stamp, since no test here sets TimeStampColor.
     */
    private static final int ORANGE = Color.parseColor("#FF9800");
    private Application app;

    @Before
    public void setUp() {
        app = Screens.host();
    }

    private Camera_Main_Screen open() {
        Camera_Main_Screen screen = Robolectric.buildActivity(Camera_Main_Screen.class).setup().get();
        Screens.idleUntil(() -> screen.pictureReady && screen.timeStampView.getVisibility() == View.VISIBLE);
        Screens.idle();
        return screen;
    }

    static Bitmap captureWith(Camera_Main_Screen screen, Runnable trigger) {
        int before = Screens.savedPhotos().length;
        trigger.run();
        // Waits for exactly one new file and for the progress bar to be gone, so the screen has
        // finished its capture work and not only created the file.
        Screens.idleUntil(() -> Screens.savedPhotos().length == before + 1 && screen.progressBar.getVisibility() == View.GONE);
        File[] photos = Screens.savedPhotos();
        // The newest photo is chosen by modification time rather than array order; with >= a tie
        // goes to the later entry.
        File newest = photos[0];
        for (File photo : photos) {
            if (photo.lastModified() >= newest.lastModified()) {
                newest = photo;
            }
        }
        return BitmapFactory.decodeFile(newest.getPath());
    }

    @Test
    public void captureButtonSavesThePhotoWithItsTimeStampAndShowsTheThumbnail() {
        Camera_Main_Screen screen = open();
        Bitmap photo = captureWith(screen, () -> screen.findViewById(R.id.imgCapture).performClick());
        // assertStampInPhoto gets both the preview and the stamp view, so the stamp's spot within
        // the preview is what the photo is checked against.
        Screens.assertStampInPhoto(photo, screen.findViewById(R.id.camera), screen.timeStampView, ORANGE);
        Screens.idleUntil(() -> ((ImageView) screen.findViewById(R.id.imgCapturedImage)).getDrawable() != null);
    }

    @Test
    public void everyEnabledStampIsDrawnWholeWhereThePreviewShowsItInEachPictureSize() {
        PreferenceUtils.putBoolean(app, "SignatureStampEnabled", true);
        PreferenceUtils.putString(app, "SignatureStampText", "Kite Studio");
        PreferenceUtils.putInt(app, "SignatureStampColor", Color.BLUE);
        PreferenceUtils.putBoolean(app, "LocationStampEnabled", true);
        // With CurrentLocationSelected false the location stamp shows the custom text, checked
        // right after opening.
        PreferenceUtils.putBoolean(app, "CurrentLocationSelected", false);
        PreferenceUtils.putString(app, "CustomLocation", "Harbour Road 7");
        PreferenceUtils.putInt(app, "LocationStampColor", Color.GREEN);
        Camera_Main_Screen screen = open();
        assertEquals("Kite Studio", screen.signatureStampView.getText().toString());
        assertEquals("Harbour Road 7", screen.locationStampView.getText().toString());
        View preview = screen.findViewById(R.id.camera);
        View fullScreen = screen.findViewById(R.id.ivFullScreen);
        // The default picture, the 3:4 one, and the front camera's.
        Runnable[] changes = {() -> {
        }, () -> {
            // The first click switches to 9:16 and the second back to 3:4, as the full-screen test
            // below confirms.
            fullScreen.performClick();
            fullScreen.performClick();
        }, () -> screen.findViewById(R.id.imgFlipCamera).performClick()};
        // Expected photo widths per change. The changes build on each other on the same screen, so
        // the front camera is captured with 3:4 still chosen.
        int[] widths = {1080, 1200, 960};
        for (int i = 0; i < changes.length; i++) {
            changes[i].run();
            Screens.idle();
            Bitmap photo = captureWith(screen, () -> screen.findViewById(R.id.imgCapture).performClick());
            assertEquals(widths[i], photo.getWidth());
            Screens.assertStampInPhoto(photo, preview, screen.timeStampView, ORANGE);
            // Each stamp is looked for in its own colour, so a stamp missing from the photo or
            // drawn in another's colour fails.
            Screens.assertStampInPhoto(photo, preview, screen.signatureStampView, Color.BLUE);
            Screens.assertStampInPhoto(photo, preview, screen.locationStampView, Color.GREEN);
        }
    }

    @Test
    public void locationStampShowsThePlaceOfTheCurrentFix() {
        PreferenceUtils.putBoolean(app, "LocationStampEnabled", true);
        LocationManager manager = Screens.gpsOn();
        Camera_Main_Screen screen = open();
        Screens.fix(manager, 51.50, -0.13);
        Screens.idleUntil(() -> "London".contentEquals(screen.locationStampView.getText()));
        // The resolved place name is also stored as CurrentLocation, which the settings screen's
        // location tab reads.
        assertEquals("London", PreferenceUtils.getString(app, "CurrentLocation", null));
    }

    private static long timerThreads() {
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so this counts live timers
        // across the whole JVM, including any left by other tests.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-") && thread.isAlive()).count();
    }

    @Test
    public void theTimeTicksFromOneTimerThatEndsWithTheScreen() {
        // A baseline instead of zero, because timers from earlier tests may still be alive.
        long before = timerThreads();
        ActivityController<Camera_Main_Screen> controller = Robolectric.buildActivity(Camera_Main_Screen.class).setup();
        Screens.idleUntil(() -> controller.get().pictureReady);
        // A pause and resume must not start a second timer: exactly one above the baseline is
        // allowed.
        controller.pause().resume();
        Screens.idleUntil(() -> controller.get().pictureReady);
        Screens.idle();
        assertEquals(before + 1, timerThreads());
        controller.pause().stop().destroy();
        // Destroying the screen must end its timer thread, bringing the count back to the
        // baseline.
        Screens.idleUntil(() -> timerThreads() == before);
    }

    @Test
    public void volumeKeyCapturesOnlyWhileTheSettingIsOn() {
        Camera_Main_Screen screen = open();
        // The first capture runs under the default setting, which lets volume-down take a photo.
        captureWith(screen, () -> screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        PreferenceUtils.putBoolean(app, "capture_with_volume_down", false);
        int before = Screens.savedPhotos().length;
        // pictureReady is forced true so a missing photo can only come from the switched-off
        // setting and not from the camera being busy; the up key is refused as well.
        screen.pictureReady = true;
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Screens.idle();
        assertEquals(before, Screens.savedPhotos().length);
    }

    @Test
    public void flashCyclesOffOnAutoAndIsKept() {
        Camera_Main_Screen screen = open();
        CameraView camera = screen.findViewById(R.id.camera);
        View flash = screen.findViewById(R.id.imgFlash);
        // Clicks cycle AUTO, OFF, ON and back to AUTO. FlashStatus stores 0 for OFF and 2 for
        // AUTO, and the icon follows the mode.
        assertEquals(Flash.AUTO, camera.getFlash());
        flash.performClick();
        assertEquals(Flash.OFF, camera.getFlash());
        assertEquals(0, PreferenceUtils.getInt(app, "FlashStatus", -1));
        flash.performClick();
        assertEquals(Flash.ON, camera.getFlash());
        flash.performClick();
        assertEquals(Flash.AUTO, camera.getFlash());
        assertEquals(2, PreferenceUtils.getInt(app, "FlashStatus", -1));
        assertEquals(R.drawable.ic_flash_auto_white, Shadows.shadowOf(((ImageView) flash).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void flipOpensTheFrontCameraWithoutFlash() {
        Camera_Main_Screen screen = open();
        CameraView camera = screen.findViewById(R.id.camera);
        screen.findViewById(R.id.imgFlipCamera).performClick();
        Screens.idle();
        assertEquals(Facing.FRONT, camera.getFacing());
        assertEquals(View.GONE, screen.flashButton.getVisibility());
    }

    @Test
    public void fullScreenButtonSwitchesBetweenFullScreenAndThreeByFour() {
        Camera_Main_Screen screen = open();
        View fullScreen = screen.findViewById(R.id.ivFullScreen);
        fullScreen.performClick();
        Screens.idle();
        // The first click stores 9:16 with a 1080 by 1920 resolution; the second returns to 3:4,
        // and a capture then comes out 1200 by 1600.
        assertEquals(AspectRatio.of(9, 16), PreferenceUtils.getObject(app, "selected_asect_ratio", AspectRatio.class));
        assertEquals(new Size(1080, 1920), PreferenceUtils.getObject(app, "selected_resolutions", Size.class));
        fullScreen.performClick();
        Screens.idle();
        assertEquals(AspectRatio.of(3, 4), PreferenceUtils.getObject(app, "selected_asect_ratio", AspectRatio.class));
        Bitmap photo = captureWith(screen, () -> screen.findViewById(R.id.imgCapture).performClick());
        assertEquals(1200, photo.getWidth());
        assertEquals(1600, photo.getHeight());
    }

    @Test
    public void hideStampsWhileCapturingHidesThePreviewStamps() {
        PreferenceUtils.putBoolean(app, "hide_stamp_while_capture", true);
        // Built directly instead of with open(), because open() waits for a visible time stamp,
        // which this setting keeps gone.
        Camera_Main_Screen screen = Robolectric.buildActivity(Camera_Main_Screen.class).setup().get();
        Screens.idleUntil(() -> screen.pictureReady);
        Screens.idle();
        assertEquals(View.GONE, screen.timeStampView.getVisibility());
    }

    @Test
    public void thumbnailOpensTheGalleryAndTheGearTheSettings() {
        Camera_Main_Screen screen = open();
        screen.findViewById(R.id.imgCapturedImage).performClick();
        Intent gallery = Shadows.shadowOf(screen).getNextStartedActivity();
        // Each started intent is consumed in order, so the thumbnail's gallery launch is read
        // before the settings one.
        assertEquals(SavedImageTab.class.getName(), gallery.getComponent().getClassName());
        screen.findViewById(R.id.imgSettings).performClick();
        Intent settings = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Stamp_Setting_Screen.class.getName(), settings.getComponent().getClassName());
    }
}
