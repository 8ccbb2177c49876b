/*
 * Reads and writes typed values in one private SharedPreferences file, fetched through prefs() on
 * every call. Each write is applied in the background with apply(), and a read straight afterwards
 * already sees the new value in memory. Objects pass through a shared Gson to JSON and bitmaps
 * through PNG and Base64, so both are stored as plain string entries.
 */
package beldalor.claptofindphone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings, all in one SharedPreferences file. Objects are stored as JSON, bitmaps as
 * Base64 PNG text.
 */
public final class PreferenceUtils {
    private static final String FILE = "stamp_camera_prefs";
    private static final Gson GSON = new Gson();

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putDouble(Context context, String key, double value) {
        // Stores the double's exact bit pattern as a long, so it must be read back with getLong
        // and Double.longBitsToDouble; a getInt or getString on this key throws
        // ClassCastException.
        prefs(context).edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static <T> T getObject(Context context, String key, Class<T> type) {
        // An absent key gives a null string, which Gson turns into a null result.
        return GSON.fromJson(prefs(context).getString(key, null), type);
    }

    public static void putObject(Context context, String key, Object value) {
        putString(context, key, GSON.toJson(value));
    }

    public static Bitmap getBitmap(Context context, String key) {
        String encoded = prefs(context).getString(key, null);
        if (encoded == null) {
            return null;
        }
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        // decodeByteArray gives null when the stored bytes are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static void putBitmap(Context context, String key, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect and the bitmap comes back pixel for
        // pixel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        putString(context, key, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return prefs(context).getStringSet(key, defaultValue);
    }

    public static void putStringSet(Context context, String key, Set<String> value) {
        // A copy is stored, so later changes to the caller's set do not reach the saved value.
        prefs(context).edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
