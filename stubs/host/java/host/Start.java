/*
 * The host's start, under Robolectric: resolves the manifest's launcher entry (the first, or the
 * one named as the argument), grants the permissions the manifest asks for, builds and resumes the
 * activity and writes a PNG of its window to target/start-<Activity>.png.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one Robolectric test from a plain main method and exits with 0 if it passes and 1 if it
 * fails, printing each failure's trace to stderr. The chosen activity name reaches the test only
 * through a system property, because JUnitCore starts the test itself. The test method then works
 * in order: it reads the manifest, picks the activity, lets the main looper run and only then
 * draws the window.
 */
public class Start {
    public static void main(String[] args) {
        // Makes Robolectric instrument the Android classes at run time instead of loading its
        // preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // An empty value, when no argument is given, means the first launcher activity in manifest
        // order.
        System.setProperty("start.activity", args.length > 0 ? args[0].trim() : "");
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            FontsProvider.install(app);
            // GET_PERMISSIONS fills requestedPermissions and GET_ACTIVITIES fills activities; both
            // are read below.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
            Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<String> entries = new ArrayList<>();
            for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
                entries.add(entry.activityInfo.name);
            }
            String wanted = System.getProperty("start.activity", "");
            String name = null;
            // The loop goes through the manifest's activities, not the query results, and keeps
            // the first match. With wanted "Main", "com.x.Main" matches because it ends in
            // ".Main", but "com.x.NotMain" does not.
            for (ActivityInfo activityInfo : info.activities) {
                boolean named = wanted.isEmpty() || activityInfo.name.endsWith("." + wanted) || activityInfo.name.equals(wanted);
                if (name == null && named && entries.contains(activityInfo.name)) {
                    name = activityInfo.name;
                }
            }
            if (name == null) {
                throw new IllegalArgumentException("No launcher entry " + wanted + " in " + entries);
            }
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, main.setClassName(app, name)).setup().get();
            // Lets posted messages and delayed work up to two seconds run before the window is
            // drawn.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target folder does not exist.
            String path = "target/start-" + type.getSimpleName() + ".png";
            try (OutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + name + "; its window is in " + path);
        }
    }
}
