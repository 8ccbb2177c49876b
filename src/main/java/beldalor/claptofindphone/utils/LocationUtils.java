/*
 * Serves the stamp camera screens. It covers reverse and forward geocoding, a network check, font
 * loading into stamp TextViews, reading a picked photo's path, time and orientation, and measuring
 * where an ImageView draws its image. saveStampedImage ties these together to write the final
 * JPEG. It reads the preview size, stamp positions, fonts, colours and logo that the screens
 * stored through PreferenceUtils, plus the typefaces applyFont left in FontHolder, so those must
 * be in place first for the output to match the preview. Geocoder lookups block, so they belong
 * off the main thread.
 */
package beldalor.claptofindphone.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import beldalor.claptofindphone.R;
import models.StampImage;

/**
 * Shared work of the stamp screens: addresses, fonts, photo files and the stamped photo itself.
 */
public final class LocationUtils {
    /**
     * The same key names drawTextStamp and the logo drawing read; clearing them sends those back
     * to their defaults.
     */
    private static final String[] POSITION_KEYS = {"TimeStampXPosition", "TimeStampYPosition", "SignatureStampXPosition",
            "SignatureTimeStampYPosition", "LocationStampXPosition", "LocationTimeStampYPosition", "LogoXPosition", "LogoYPosition"};
    /**
     * Created on the first downloadable-font request; its one background thread then serves all
     * later requests.
     */
    private static Handler fontHandler;

    private LocationUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The chosen parts of the address at these coordinates, joined with ", "; null when there is none. */
    public static String getAddress(Context context, double latitude, double longitude, boolean area, boolean city, boolean state, boolean country) {
        List<Address> addresses;
        try {
            // At most one result. IOException comes when the geocoding service is unavailable,
            // IllegalArgumentException for latitude or longitude out of range; both give null.
            addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        List<String> parts = new ArrayList<>();
        // A part that is switched off becomes null, so it is dropped exactly like a part the
        // address lacks.
        String[] values = {area ? address.getSubLocality() : null, city ? address.getLocality() : null,
                state ? address.getAdminArea() : null, country ? address.getCountryName() : null};
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                parts.add(value);
            }
        }
        // With city and country on, "Lyon" and "France" give "Lyon, France". When every chosen
        // part is missing, the result is "" rather than null.
        return String.join(", ", parts);
    }

    /** The first place matching {@code name}, or null. */
    public static Address getAddressFromLocationName(Context context, String name) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(name, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The preview's ratio follows the picture's, so the stored stamp positions no longer apply. */
    public static void notifyPictureSizeChanged(Context context) {
        for (String key : POSITION_KEYS) {
            // With the keys gone, stamps fall back to their defaults: X 30, and Y 25 above the
            // preview's bottom.
            PreferenceUtils.remove(context, key);
        }
    }

    /** A .ttf name from assets/fonts, any other name as a downloadable font. */
    public static void applyFont(Context context, String fontName, final TextView textView) {
        // Asset fonts are applied at once on the caller's thread; no request is made for them.
        if (fontName.endsWith(".ttf")) {
            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
            return;
        }
        if (fontHandler == null) {
            HandlerThread thread = new HandlerThread("fonts");
            thread.start();
            fontHandler = new Handler(thread.getLooper());
        }
        loadFont(context, fontName, new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                textView.setTypeface(typeface);
                int id = textView.getId();
                // The view's id picks the FontHolder slot; a view with any other id gets the font,
                // but nothing is kept for saving.
                if (id == R.id.txtDateStamp || id == R.id.txtVerticalDateStamp) {
                    FontHolder.timeTypeface = typeface;
                } else if (id == R.id.txtSignatureStamp || id == R.id.txtVerticalSignatureStamp) {
                    FontHolder.signatureTypeface = typeface;
                } else if (id == R.id.txtLocationStamp || id == R.id.txtVerticalLocationStamp) {
                    FontHolder.locationTypeface = typeface;
                }
            }

            @Override
            public void onTypefaceRequestFailed(int reason) {
            }
        }, fontHandler);
    }

    public static void loadFont(Context context, String family, FontsContractCompat.FontRequestCallback callback, Handler handler) {
        // The certificate array lets the platform check the provider package's signature before
        // any font is used.
        FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms",
                new FontQuery(family).build(), R.array.com_google_android_gms_fonts_certs);
        FontsContractCompat.requestFont(context, request, callback, handler);
    }

    /**
     * Draws the enabled stamps onto the photo at their stored preview positions and saves it as a
     * new JPEG in DCIM/StorySaver. Returns its path, or null. The preview fills its view with the
     * photo's middle, so the preview maps into the photo by one scale, centred: positions, text
     * sizes and the logo all take the same scale.
     */
    public static String saveStampedImage(Context context, byte[] jpeg, String dateText, String locationText) {
        // decodeByteArray gives null for bytes it cannot decode, and getOutputFile gives null when
        // the folder cannot be made; either way nothing is written.
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        File file = getOutputFile(1);
        if (decoded == null || file == null) {
            return null;
        }
        // Canvas needs a mutable bitmap, and a decoded one is not mutable by default, so the
        // drawing happens on this copy.
        Bitmap photo = decoded.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(photo);
        // When no preview size is stored, the defaults equal the photo size, giving scale 1 and no
        // offset.
        int previewWidth = PreferenceUtils.getInt(context, "PreviewWidth", photo.getWidth());
        int previewHeight = PreferenceUtils.getInt(context, "PreviewHeight", photo.getHeight());
        // Example: a 3000×4000 photo and a 1080×1920 preview give min(2.778, 2.083) = 2.083. The
        // preview maps to 2250×4000, so left = (3000 − 2250) / 2 = 375 and top = 0.
        float scale = Math.min(photo.getWidth() / (float) previewWidth, photo.getHeight() / (float) previewHeight);
        float left = (photo.getWidth() - previewWidth * scale) / 2;
        float top = (photo.getHeight() - previewHeight * scale) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The same black shadow (radius 10, offset 10, 10) goes under every text stamp, in photo
        // pixels and unscaled.
        paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);
        // Drawing order is time, signature, logo, location, so where they overlap, later ones
        // cover earlier ones.
        if (PreferenceUtils.getBoolean(context, "TimeStampEnabled", true)) {
            drawTextStamp(context, canvas, paint, dateText, "Time", "TimeStampXPosition", "TimeStampYPosition", FontHolder.timeTypeface, scale, left, top);
        }
        if (PreferenceUtils.getBoolean(context, "SignatureStampEnabled", false)) {
            drawTextStamp(context, canvas, paint, PreferenceUtils.getString(context, "SignatureStampText", "Signature"), "Signature",
                    "SignatureStampXPosition", "SignatureTimeStampYPosition", FontHolder.signatureTypeface, scale, left, top);
        }
        Bitmap logo = PreferenceUtils.getBitmap(context, "tag_logo");
        if (PreferenceUtils.getBoolean(context, "tag_add_logo", false) && logo != null) {
            // The logo takes the same scale, and its stored position is its top-left corner in
            // preview pixels, (30, 30) by default.
            canvas.drawBitmap(Bitmap.createScaledBitmap(logo, (int) (logo.getWidth() * scale), (int) (logo.getHeight() * scale), false),
                    left + PreferenceUtils.getInt(context, "LogoXPosition", 30) * scale, top + PreferenceUtils.getInt(context, "LogoYPosition", 30) * scale, null);
        }
        if (PreferenceUtils.getBoolean(context, "LocationStampEnabled", false)) {
            drawTextStamp(context, canvas, paint, locationText, "Location", "LocationStampXPosition", "LocationTimeStampYPosition",
                    FontHolder.locationTypeface, scale, left, top);
        }
        // On a failed write, null is returned and no media scan runs.
        if (!saveBitmap(photo, file.getAbsolutePath())) {
            return null;
        }
        // The scan adds the new file to the media store so gallery apps list it.
        scanMedia(context, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * One text stamp, by the rules Add_Stamp_Screen saves with: the stored X is the left edge (the
     * right edge when vertical), the stored Y the bottom edge, both in preview pixels.
     */
    private static void drawTextStamp(Context context, Canvas canvas, Paint paint, String text, String name, String xKey, String yKey,
                                      Typeface downloaded, float scale, float left, float top) {
        // name forms every key prefix: "Time" reads TimeFontFormat, TimeFontSize, TimeStampColor
        // and TimeStampOrientation.
        String font = PreferenceUtils.getString(context, name + "FontFormat", "OpenSans-Regular.ttf");
        // A downloaded font comes from FontHolder; if that slot is still null, setTypeface(null)
        // leaves the paint on the default typeface.
        paint.setTypeface(font.endsWith(".ttf") ? Typeface.createFromAsset(context.getAssets(), "fonts/" + font) : downloaded);
        // The stored size is in dp; it is converted for this screen, cut to an int, then scaled.
        // For example, 14 dp at density 2.75 gives 38 px, times 2.083 ≈ 79 px.
        paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferenceUtils.getInt(context, name + "FontSize", 14),
                context.getResources().getDisplayMetrics()) * scale);
        paint.setColor(PreferenceUtils.getInt(context, name + "StampColor", Color.parseColor("#FF9800")));
        float x = left + PreferenceUtils.getInt(context, xKey, 30) * scale;
        // Without a stored Y, the baseline sits 25 preview pixels above the preview's bottom; with
        // no PreviewHeight either, that is −25.
        float y = top + PreferenceUtils.getInt(context, yKey, PreferenceUtils.getInt(context, "PreviewHeight", 0) - 25) * scale;
        // Saving and restoring around the rotation keeps it from carrying over to the next stamp
        // drawn on this canvas.
        canvas.save();
        if (PreferenceUtils.getInt(context, name + "StampOrientation", 0) == 1) {
            // A −90° turn about (x, y) makes the text run upward from that point.
            canvas.rotate(-90.0f, x, y);
        } else {
            // As in the preview, a horizontal stamp is kept inside the photo: at the photo's scale
            // its text can come out a few pixels wider than the preview's box maps to.
            x = Math.min(x, canvas.getWidth() - paint.measureText(text));
        }
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    /** The picked image's path and the time it was taken: from the media store, else from the file. */
    public static StampImage getImageData(Context context, Uri uri) {
        String path = null;
        long taken = 0;
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
        // try-with-resources closes the cursor. Providers without these columns, or Uris the
        // resolver rejects, end here with path still null.
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
                taken = cursor.getLong(1);
            }
        } catch (RuntimeException e) {
            // No media store entry for this Uri: the file itself answers below.
        }
        if (path == null) {
            // For a file Uri this is the file's path; for other Uris, what follows may find no
            // file.
            path = uri.getPath();
        }
        if (taken == 0) {
            // lastModified gives 0 when the file does not exist.
            taken = new File(path).lastModified();
            try {
                String original = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                if (original != null) {
                    // EXIF times carry no zone, so this is read in the device's default zone.
                    taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(original).getTime();
                }
            } catch (IOException | ParseException e) {
                // The file's own time stays.
            }
        }
        return new StampImage(path, taken);
    }

    /** The photo at {@code path}, scaled down to fit the screen. */
    public static Bitmap decodeBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        // Picks the largest power of two that keeps the long side at or above the screen's long
        // side. For example, 4000 px on a 1280 px screen: 4000/2 = 2000 ≥ 1280 gives 2, and 4000/4
        // = 1000 stops it, so the decode is 2000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Mutable so the caller can draw straight onto the returned bitmap.
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The clockwise turn, from EXIF, that shows the photo upright. */
    public static float getRotationDegrees(String path) {
        try {
            // Gives 0, 90, 180 or 270 from the orientation tag, and 0 when the tag is absent.
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Left, top, width and height of the image as the view shows it, in its parent's pixels. */
    public static int[] getImageBounds(Context context, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        // The image matrix's scale entries give the drawn size from the drawable's intrinsic size;
        // the view must hold a drawable.
        int width = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        int height = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        // View position in its parent, plus padding, plus the matrix offset inside the content
        // area, gives the image's edge in parent coordinates.
        int left = Math.round(imageView.getX() + imageView.getPaddingLeft() + values[Matrix.MTRANS_X]);
        int top = Math.round(imageView.getY() + imageView.getPaddingTop() + values[Matrix.MTRANS_Y]);
        return new int[]{left, top, width, height};
    }

    /** The height of the status bar above the activity's content. */
    public static int getTopOffset(Activity activity) {
        // The system dimension is looked up by name; 0 when the platform has none.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** A new, not yet existing file in DCIM/StorySaver; type 1 is a JPEG photo. */
    public static File getOutputFile(int mediaType) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "StorySaver");
        // Only type 1 is handled. When the folder neither exists nor can be made, the result is
        // null.
        if (mediaType != 1 || !(folder.isDirectory() || folder.mkdirs())) {
            return null;
        }
        // Names go down to the second, so a second file in the same second becomes IMG_…_1.jpg,
        // then _2, and so on.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis());
        File file = new File(folder, name + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "_" + i + ".jpg");
        }
        return file;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 95; compress gives false when it fails, and the stream is closed
            // either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static void scanMedia(Context context, String path) {
        // No completion callback is given, so the scan's outcome is not reported.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }
}
