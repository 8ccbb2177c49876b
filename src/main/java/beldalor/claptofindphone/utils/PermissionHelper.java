/*
 * Checks a set of runtime permissions. At the first one missing, it shows the rationale as a long
 * toast and requests the whole set; the answer arrives later in the activity's
 * onRequestPermissionsResult under requestCode.
 */
package beldalor.claptofindphone.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class PermissionHelper {
    private PermissionHelper() {
    }

    /** True when every permission is granted; otherwise shows why and requests them. */
    public static boolean checkPermissions(Activity activity, String rationale, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                // The request names every permission, granted ones included. A false result means
                // wait for that callback, not refusal.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
