/*
 * Builds the world the screen tests run in, plus the checks they share. host must run before any
 * activity is built, so permission checks pass and the fonts provider exists. Background work is
 * driven by advancing the Robolectric main looper in fixed time steps, either for a set time or
 * until a condition holds. Photos are plain single-colour JPEGs in DCIM/StorySaver, and every
 * colour check goes through near, which allows 40 per RGB channel to absorb JPEG error.
 */
package beldalor.claptofindphone;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.FontsProvider;

/** What the tests share: the host's setup, waiting for background work, and the saved photos. */
public final class Screens {
    private Screens() {
    }

    /** Grants the permissions a user would, and installs the fonts provider stand-in. */
    public static Application host() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FontsProvider.install(app);
        return app;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline uses the wall clock because the awaited work may run on other threads,
        // which looper time does not advance.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Each pass moves the looper clock 50 ms, so delayed posts also come due; the 10 ms
            // sleep gives background threads real time to progress.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        // Runs posted and delayed tasks that fall due within 500 ms of looper time; work on other
        // threads is not waited for.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the row at {@code position} of the list, as a finger would. */
    public static void tapRow(RecyclerView list, int position) {
        // Scrolling first makes the row's view exist; findViewByPosition returns null for rows
        // that are not laid out.
        list.scrollToPosition(position);
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // Coordinates are the row's centre in the list's own frame, which is what
        // dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at one spot, 50 ms apart, read as a tap rather than a long press or a
        // drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Turns the device's GPS on. */
    public static LocationManager gpsOn() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /** The device's GPS reports a fix at these coordinates. */
    public static void fix(LocationManager manager, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with this manager.
        Shadows.shadowOf(manager).simulateLocation(location);
    }

    public static File storySaver() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "StorySaver");
    }

    public static File[] savedPhotos() {
        File[] files = storySaver().listFiles((dir, name) -> name.endsWith(".jpg"));
        // listFiles returns null when the folder is missing; returning an empty array spares
        // callers a null check.
        return files == null ? new File[0] : files;
    }

    /** Writes a plain JPEG of one colour into DCIM/StorySaver. */
    public static File savePhoto(String name, int color, long modified) throws IOException {
        // mkdirs runs first because the folder may not exist yet in a fresh test environment.
        storySaver().mkdirs();
        File file = new File(storySaver(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modification time is set after writing, because writing resets it; tests rely on it
        // to order photos.
        file.setLastModified(modified);
        return file;
    }

    /** Whether the pixel is close to the colour on each channel. */
    public static boolean near(int pixel, int color) {
        // Shifts 0, 8 and 16 cover blue, green and red, and alpha is ignored. Example: 0xFF0000
        // against 0xE01020 differs by 31, 16 and 32, all within 40, so they match.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((pixel >> shift) & 0xff) - ((color >> shift) & 0xff)) > 40) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asserts that the stamp's ink lies whole in the photo where the stamp's box in the camera
     * preview maps: one scale for both axes, the preview showing the photo's middle. Its shadow may
     * reach 20 px past the box.
     */
    public static void assertStampInPhoto(Bitmap photo, View preview, View stamp, int color) {
        // The smaller ratio keeps the whole preview inside the photo. Example: photo 1200x1600,
        // preview 300x500 gives min(4, 3.2) = 3.2, so the preview covers 960x1600 with (1200 -
        // 960) / 2 = 120 px margins on each side.
        float scale = Math.min(photo.getWidth() / (float) preview.getWidth(), photo.getHeight() / (float) preview.getHeight());
        float left = (photo.getWidth() - preview.getWidth() * scale) / 2 + stamp.getX() * scale;
        // The stamp's y is taken relative to the preview's top, while its x is used as is, so the
        // preview is taken to start at the left edge.
        float top = (photo.getHeight() - preview.getHeight() * scale) / 2 + (stamp.getY() - preview.getY()) * scale;
        float width = stamp.getWidth() * scale;
        Rect ink = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int y = 0; y < photo.getHeight(); y++) {
            for (int x = 0; x < photo.getWidth(); x++) {
                if (near(photo.getPixel(x, y), color)) {
                    ink.union(x, y);
                }
            }
        }
        String where = "ink " + ink + " for the box at " + left + "," + top + ", " + width + " x " + stamp.getHeight() * scale;
        assertTrue(where, ink.left >= left - 20 && ink.right <= left + width + 20 && ink.top >= top - 20 && ink.bottom <= top + stamp.getHeight() * scale + 20);
        // At least 90% of the box width must be inked, and the ink must not touch the photo's left
        // or right edge, so a stamp clipped at an edge fails.
        assertTrue(where, ink.width() > width * 0.9 && ink.left > 0 && ink.right < photo.getWidth() - 1);
    }

    /** Counts the pixels of the region close to the colour. */
    public static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int found = 0;
        // Bounds are clamped to the bitmap, so a region that lies partly outside counts only its
        // inside pixels; right and bottom are exclusive.
        for (int y = Math.max(0, top); y < Math.min(bottom, bitmap.getHeight()); y++) {
            for (int x = Math.max(0, left); x < Math.min(right, bitmap.getWidth()); x++) {
                if (near(bitmap.getPixel(x, y), color)) {
                    found++;
                }
            }
        }
        return found;
    }
}
