/*
 * Stand-in for the downloadable-fonts provider of the Play services host, which is not here. A
 * query "name=<family>" gets one font file, chosen by the family from fonts this machine has
 * (copies in stubs/host/resources/host/fonts); an empty or malformed query gets the contract's
 * malformed-query code. install() is the host's part: the provider under its authority, in an
 * installed package signed with the certificate the app's array names.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.core.provider.FontsContractCompat.Columns;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import beldalor.claptofindphone.R;

public class FontsProvider extends ContentProvider {
    static final String AUTHORITY = "com.google.android.gms.fonts";
    static final String PACKAGE = "com.google.android.gms";
    static final String[] FILES = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf", "DejaVuSans-Bold.ttf"};

    public static void install(Context context) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.packageName = PACKAGE;
        provider.name = FontsProvider.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.providers = new ProviderInfo[]{provider};
        String cert = context.getResources().getStringArray(R.array.com_google_android_gms_fonts_certs_stand_in)[0];
        info.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(FontsProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Columns._ID, Columns.FILE_ID, Columns.TTC_INDEX,
                Columns.VARIATION_SETTINGS, Columns.WEIGHT, Columns.ITALIC, Columns.RESULT_CODE});
        String query = selectionArgs == null || selectionArgs.length == 0 ? "" : selectionArgs[0];
        String family = query.startsWith("name=") ? query.substring(5).trim() : "";
        if (family.isEmpty()) {
            cursor.addRow(new Object[]{1, 0, 0, null, 400, 0, Columns.RESULT_CODE_MALFORMED_QUERY});
        } else {
            // Any non-empty family gets an OK row here, with weight 400 and no italic whatever the
            // query asks, and a file chosen by the family's hash; the fonts contract lets a
            // provider answer RESULT_CODE_FONT_NOT_FOUND for a family it does not serve.
            cursor.addRow(new Object[]{1, Math.floorMod(family.hashCode(), FILES.length), 0, null, 400, 0, Columns.RESULT_CODE_OK});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String name = FILES[Integer.parseInt(uri.getLastPathSegment())];
        File file = new File(getContext().getCacheDir(), name);
        try (InputStream in = FontsProvider.class.getResourceAsStream("fonts/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
