/*
 * Exercises Stamp_Position_Screen, which shows the stamps over a camera preview and stores where
 * they are dragged. The AdjustStampType extra picks the stamp selected on open: 0 is the date
 * stamp, 1 the signature and 2 the location, as the selectedStampId checks show. Positions,
 * orientations and the location tracker's lifetime are checked. The last test carries stored
 * positions into Camera_Main_Screen and a captured photo.
 */
package beldalor.claptofindphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.Screens;
import beldalor.claptofindphone.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class StampPositionTest {
    private Application app;

    @Before
    public void setUp() {
        app = Screens.host();
        PreferenceUtils.putBoolean(app, "TimeStampEnabled", true);
        // Both stamps are enabled because open() waits for timeWidth and signatureWidth to be
        // measured.
        PreferenceUtils.putBoolean(app, "SignatureStampEnabled", true);
    }

    private Stamp_Position_Screen open(int stampType) {
        Intent intent = new Intent(app, Stamp_Position_Screen.class).putExtra("AdjustStampType", stampType);
        Stamp_Position_Screen screen = Robolectric.buildActivity(Stamp_Position_Screen.class, intent).setup().get();
        Screens.idleUntil(() -> screen.cameraWidth > 0 && screen.timeWidth > 0 && screen.signatureWidth > 0);
        return screen;
    }

    private static void drag(View view, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // Only the difference between the down and move points matters: a dx of -100 changes the
        // stored X by exactly 100, so the start point is arbitrary.
        float x = 100, y = 100;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0);
        Shadows.shadowOf(view).getOnTouchListener().onTouch(view, down);
        Shadows.shadowOf(view).getOnTouchListener().onTouch(view, move);
        Screens.idle();
    }

    @Test
    public void stampsArePlacedInThePreviewAndADragStoresThePositionWithinIt() {
        Stamp_Position_Screen screen = open(0);
        View date = screen.findViewById(R.id.txtDateStamp);
        assertEquals(R.id.txtDateStamp, screen.selectedStampId);
        assertEquals(View.VISIBLE, date.getVisibility());
        // The date stamp starts 30 pixels from the preview's right edge. With cameraWidth 1080 and
        // timeWidth 300, its X is 750.
        assertEquals(screen.cameraWidth - 30 - screen.timeWidth, (int) date.getX());
        drag(date, -100, -150);
        int x = PreferenceUtils.getInt(app, "TimeStampXPosition", -1);
        int y = PreferenceUtils.getInt(app, "TimeStampYPosition", -1);
        assertEquals(screen.cameraWidth - 30 - screen.timeWidth - 100, x);
        // The default Y is cameraHeight minus 25, so a drag 150 upward stores cameraHeight - 175;
        // Y grows downward.
        assertEquals(screen.cameraHeight - 25 - 150, y);
        // Far past the top-left corner the stamp stays at the preview's edge.
        drag(date, -5000, -5000);
        assertEquals(0, PreferenceUtils.getInt(app, "TimeStampXPosition", -1));
        // Y stops at timeHeight, not 0, so the stored Y acts as the stamp's lower edge: at the top
        // of the preview it equals the stamp's height.
        assertEquals(screen.timeHeight, PreferenceUtils.getInt(app, "TimeStampYPosition", -1));
    }

    @Test
    public void rotateTurnsOnlyTheSelectedStampAndDropsItsPosition() {
        // Positions for both stamps are preset to show that rotating removes only the selected
        // stamp's position.
        PreferenceUtils.putInt(app, "SignatureStampXPosition", 40);
        PreferenceUtils.putInt(app, "TimeStampXPosition", 50);
        Stamp_Position_Screen screen = open(1);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_rotation));
        Screens.idle();
        assertEquals(1, PreferenceUtils.getInt(app, "SignatureStampOrientation", 0));
        assertEquals(0, PreferenceUtils.getInt(app, "TimeStampOrientation", 0));
        assertFalse(PreferenceUtils.contains(app, "SignatureStampXPosition"));
        assertEquals(50, PreferenceUtils.getInt(app, "TimeStampXPosition", 0));
        // The signature at orientation 1 is shown by its separate vertical view while the
        // horizontal one is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtVerticalSignatureStamp).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txtSignatureStamp).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtDateStamp).getVisibility());
    }

    @Test
    public void rotateWithNoStampSelectedOnlyShowsTheHint() {
        // Without the AdjustStampType extra no stamp is selected, so rotating only shows the hint
        // and stores no orientation.
        Stamp_Position_Screen screen = Robolectric.buildActivity(Stamp_Position_Screen.class).setup().get();
        Screens.idleUntil(() -> screen.cameraWidth > 0 && screen.timeWidth > 0);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_rotation));
        assertEquals(screen.getString(R.string.please_select_stamp_type_to_rotate), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.contains(app, "TimeStampOrientation"));
        assertFalse(PreferenceUtils.contains(app, "SignatureStampOrientation"));
    }

    @Test
    public void theLocationTrackerRunsOnlyWhileTheScreenIsShown() {
        PreferenceUtils.putBoolean(app, "LocationStampEnabled", true);
        LocationManager manager = Screens.gpsOn();
        ActivityController<Stamp_Position_Screen> controller = Robolectric.buildActivity(Stamp_Position_Screen.class,
                new Intent(app, Stamp_Position_Screen.class).putExtra("AdjustStampType", 2)).setup();
        Screens.idleUntil(() -> controller.get().cameraWidth > 0);
        controller.pause().resume();
        Screens.idle();
        // After a pause and resume exactly one GPS request is registered, so resuming does not
        // stack listeners; pausing removes it.
        assertEquals(1, Shadows.shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        controller.pause();
        assertEquals(0, Shadows.shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void locationStampShowsThePlaceOfTheCurrentFix() {
        PreferenceUtils.putBoolean(app, "LocationStampEnabled", true);
        LocationManager manager = Screens.gpsOn();
        Stamp_Position_Screen screen = open(2);
        Screens.fix(manager, 40.78, -73.97);
        Screens.idleUntil(() -> "New York".contentEquals(screen.locationStamp.getText()));
        assertEquals(R.id.txtLocationStamp, screen.selectedStampId);
    }

    @Test
    public void aStampDraggedToEachCornerStandsAtThatCornerOfTheCameraPreviewAndOfThePhoto() {
        PreferenceUtils.putString(app, "SignatureStampText", "Kite Studio");
        PreferenceUtils.putInt(app, "SignatureStampColor", Color.BLUE);
        // Each pair gives a drag direction, and 5000 pixels reaches past any edge, so the
        // signature clamps to that corner. A fresh position screen opens for every corner.
        for (int[] corner : new int[][]{{-1, -1}, {1, -1}, {-1, 1}, {1, 1}}) {
            drag(open(1).findViewById(R.id.txtSignatureStamp), corner[0] * 5000, corner[1] * 5000);
            Camera_Main_Screen camera = Robolectric.buildActivity(Camera_Main_Screen.class).setup().get();
            Screens.idleUntil(() -> camera.pictureReady && camera.signatureStampView.getVisibility() == View.VISIBLE);
            Screens.idle();
            View preview = camera.findViewById(R.id.camera);
            View stamp = camera.signatureStampView;
            // The camera screen must show the stamp at the same corner: X is 0 or the preview
            // width minus the stamp width. Y is measured from preview.getY(), because the preview
            // need not start at the top of the screen.
            assertEquals(corner[0] < 0 ? 0 : preview.getWidth() - stamp.getWidth(), stamp.getX(), 0);
            assertEquals(corner[1] < 0 ? preview.getY() : preview.getY() + preview.getHeight() - stamp.getHeight(), stamp.getY(), 0);
            Bitmap photo = CameraMainScreenTest.captureWith(camera, () -> camera.findViewById(R.id.imgCapture).performClick());
            // The captured photo must show the blue signature at the matching spot as well.
            Screens.assertStampInPhoto(photo, preview, stamp, Color.BLUE);
        }
    }
}
