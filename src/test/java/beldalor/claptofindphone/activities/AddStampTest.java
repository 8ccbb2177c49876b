/*
 * Exercises Add_Stamp_Screen under Robolectric. The screen starts a photo chooser by itself, and
 * the test answers it with a generated JPEG. The tests then check how the picked photo is turned
 * upright, stamped, dragged, rotated, saved and closed. openWithPhoto is the shared entry path: it
 * resumes the activity, takes the chooser intent, returns a file URI as a successful result and
 * waits until the date stamp is visible and placed. setUp turns the time stamp on because that
 * wait depends on it.
 */
package beldalor.claptofindphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.Screens;
import beldalor.claptofindphone.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AddStampTest {
    /**
     * Expected colour of the date stamp in the saved photo. No test here sets a stamp colour, so
     * the save test passes only if the time stamp is drawn in this colour by default.
     */
    private static final int ORANGE = Color.parseColor("#FF9800");
    private Application app;

    @Before
    public void setUp() {
        app = Screens.host();
        PreferenceUtils.putBoolean(app, "TimeStampEnabled", true);
    }

    /** A landscape JPEG, red on the left and blue on the right, to be turned a quarter clockwise. */
    private File rotatedPhoto() throws Exception {
        File file = new File(app.getCacheDir(), "picked.jpg");
        // The pixels stay landscape and only the EXIF tag asks for the turn. Turned a quarter
        // clockwise, the left half becomes the top, so the upright result is 600 by 800: red for y
        // below 400 and blue from 400 down, sampled at (300, 100) and (300, 700).
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 400, 600, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(400, 0, 800, 600, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 shifts colours slightly, so pixels are compared with Screens.near
            // rather than exact equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The tags are added to the finished file because Bitmap.compress writes no EXIF; the
        // stamp text must come from the original date-time tag, not from the clock.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2021:03:04 05:06:07");
        exif.saveAttributes();
        return file;
    }

    private Add_Stamp_Screen openWithPhoto() throws Exception {
        Add_Stamp_Screen screen = Robolectric.buildActivity(Add_Stamp_Screen.class).setup().get();
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(rotatedPhoto())));
        // A dateStampY above zero shows the stamp has been placed, not only made visible; the
        // extra idle lets remaining posted work finish.
        Screens.idleUntil(() -> screen.dateStampView.getVisibility() == View.VISIBLE && screen.dateStampY > 0);
        Screens.idle();
        return screen;
    }

    @Test
    public void isALauncherEntryThatShowsThePickedPhotoUprightWithItsTime() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        boolean listed = false;
        for (ResolveInfo entry : entries) {
            listed |= entry.activityInfo.name.equals(Add_Stamp_Screen.class.getName());
        }
        assertTrue(listed);

        Add_Stamp_Screen screen = openWithPhoto();
        // Width and height are swapped against the 800 by 600 source, proving the EXIF rotation
        // reached the pixels.
        assertEquals(600, screen.photoBitmap.getWidth());
        assertEquals(800, screen.photoBitmap.getHeight());
        assertTrue(Screens.near(screen.photoBitmap.getPixel(300, 100), Color.RED));
        assertTrue(Screens.near(screen.photoBitmap.getPixel(300, 700), Color.BLUE));
        // Expected text is the EXIF original date-time reformatted: abbreviated month, two-digit
        // day, a comma with no space, year, then 12-hour time with an AM/PM marker.
        assertEquals("Mar 04,2021 05:06:07 AM", screen.dateStampView.getText().toString());
    }

    @Test
    public void aStampDragsOnlyWithinThePhotoAndRotateTurnsOnlyTheSelectedOne() throws Exception {
        PreferenceUtils.putBoolean(app, "SignatureStampEnabled", true);
        Add_Stamp_Screen screen = openWithPhoto();
        View date = screen.dateStampView;
        View.OnTouchListener drag = Shadows.shadowOf(date).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        drag.onTouch(date, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        // The move goes far left and far down, yet x stops at 0 and y at photoHeight, the photo's
        // bounds, instead of following the finger.
        drag.onTouch(date, MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, -5000, 5000, 0));
        assertEquals(0, screen.dateStampX);
        assertEquals((int) screen.photoHeight, screen.dateStampY);

        // After the drag the date stamp is the one rotated; a second rotation toggles its
        // orientation from 1 back to 0.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_rotation));
        Screens.idle();
        assertEquals(1, screen.dateOrientation);
        assertEquals(0, screen.signatureOrientation);
        assertEquals(0, screen.locationOrientation);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_rotation));
        assertEquals(0, screen.dateOrientation);
        assertEquals(0, screen.signatureOrientation);

        Shadows.shadowOf(screen.signatureStampView).getOnTouchListener().onTouch(screen.signatureStampView,
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Touching a stamp selects it, shown by a background on it while the date stamp loses its
        // own; rotation then follows the selection.
        assertTrue(screen.signatureStampView.getBackground() != null);
        assertTrue(screen.dateStampView.getBackground() == null);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_rotation));
        Screens.idle();
        assertEquals(1, screen.signatureOrientation);
        assertEquals(0, screen.dateOrientation);
        assertEquals(0, screen.locationOrientation);
    }

    @Test
    public void saveWritesTheStampedPhotoAndAfterDontShowAgainOnlyToasts() throws Exception {
        Add_Stamp_Screen screen = openWithPhoto();
        int before = Screens.savedPhotos().length;
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(before + 1, Screens.savedPhotos().length);
        File saved = Screens.savedPhotos()[0];
        Bitmap photo = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(600, photo.getWidth());
        // Maps the stamp's on-screen position to saved-image pixels as a fraction of the shown
        // photo. For example, dateStampX 150 over photoWidth 300 gives 0.5, times 600, which is
        // pixel 300.
        int x = (int) (screen.dateStampX / screen.photoWidth * 600);
        int y = (int) (screen.dateStampY / screen.photoHeight * 800);
        // Over 100 orange pixels must lie in a band from 60 above the stamp's y to 5 below it, and
        // none higher than 120 above y. So the stamp is drawn once, at the mapped spot.
        assertTrue(Screens.count(photo, ORANGE, x, y - 60, 600, y + 5) > 100);
        assertEquals(0, Screens.count(photo, ORANGE, 0, 0, 600, y - 120));

        // Ticking cbDontShow before the positive button stores dont_show_again and reopens the
        // chooser. The next save skips the dialog, shows only a toast and finishes.
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) success.findViewById(R.id.cbDontShow)).setChecked(true);
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(PreferenceUtils.getBoolean(app, "dont_show_again", false));
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("Photo saved successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void locationStampShowsThePlaceOfTheCurrentFix() throws Exception {
        PreferenceUtils.putBoolean(app, "LocationStampEnabled", true);
        // GPS is on before the screen opens; the fix is fed afterwards and the stamp shows the
        // place resolved for it.
        LocationManager manager = Screens.gpsOn();
        Add_Stamp_Screen screen = openWithPhoto();
        Screens.fix(manager, 52.50, 13.40);
        Screens.idleUntil(() -> "Berlin".contentEquals(screen.locationStampView.getText()));
    }

    @Test
    public void aCancelledPickClosesTheScreen() {
        Add_Stamp_Screen screen = Robolectric.buildActivity(Add_Stamp_Screen.class).setup().get();
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
