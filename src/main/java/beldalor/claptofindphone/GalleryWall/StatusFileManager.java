/*
 * Reads a folder's files into StatusItem lists for the gallery and serves the viewer's floating
 * menu. delete removes a file. share and setAs hand a file to another app through a FileProvider
 * content Uri with a read grant. openFabMenu, closeFabMenu and toggleFabMenu show or hide the menu
 * rows and turn the button. The static isFabMenuOpen flag is shared by every instance and screen,
 * and toggleFabMenu picks its branch from whichever call set it last. Opening and closing should
 * therefore always go through these methods, so the flag stays in step with the rows.
 */
package beldalor.claptofindphone.GalleryWall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the saved files of a folder and carries out the viewer's menu: delete, share, set as, and
 * the opening and closing of the floating menu.
 */
public class StatusFileManager {
    /** Whether the viewer's floating menu is open. */
    public static boolean isFabMenuOpen = false;

    /**
     * The files of {@code folder} whose names end with {@code extension}, newest first (ties by
     * name), so every call gives the same order. {@code exclude}: a name prefix left out, if any.
     */
    public List<StatusItem> loadItems(String folder, String extension, String exclude) {
        List<StatusItem> items = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory; an empty list is
        // returned then.
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return items;
        }
        // The sort is ascending and the loop walks from the end, so the newest file comes first
        // and equal times come in reverse name order: a.jpg and b.jpg with the same time come out
        // b.jpg, then a.jpg.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        for (int i = files.length - 1; i >= 0; i--) {
            String name = files[i].getName();
            // Directories are skipped. The isEmpty test is needed because every name starts with
            // "", so an empty exclude would otherwise drop every file.
            if (files[i].isFile() && name.endsWith(extension) && (exclude.isEmpty() || !name.startsWith(exclude))) {
                items.add(new StatusItem(files[i]));
            }
        }
        return items;
    }

    public boolean delete(File file) {
        // False both for a null file and for a delete that fails.
        return file != null && file.delete();
    }

    public void share(Context context, Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(context, file));
        // Without the read grant the receiving app cannot open the content Uri. getUriForFile
        // throws IllegalArgumentException for a file outside the provider's configured paths.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share image"));
    }

    public void setAs(Context context, Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(contentUri(context, file), "image/jpeg");
        intent.putExtra("mimeType", "image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Set as"));
    }

    private Uri contentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Shows the delete, set-as and share rows; the save row keeps the visibility its screen gave it. */
    public void openFabMenu(Context context, LinearLayout delete, LinearLayout setAs, LinearLayout share, LinearLayout save, FloatingActionButton fab) {
        isFabMenuOpen = true;
        for (LinearLayout row : Arrays.asList(delete, setAs, share)) {
            row.setVisibility(View.VISIBLE);
        }
        // The button turns 45 degrees while the menu is open; closeFabMenu turns it back to 0.
        fab.animate().rotation(45f);
    }

    public void closeFabMenu(LinearLayout delete, LinearLayout setAs, LinearLayout share, LinearLayout save, FloatingActionButton fab) {
        isFabMenuOpen = false;
        // Unlike openFabMenu, closing also hides the save row.
        for (LinearLayout row : Arrays.asList(delete, setAs, share, save)) {
            row.setVisibility(View.GONE);
        }
        fab.animate().rotation(0f);
    }

    public void toggleFabMenu(LinearLayout delete, LinearLayout setAs, LinearLayout share, LinearLayout save, FloatingActionButton fab) {
        if (isFabMenuOpen) {
            closeFabMenu(delete, setAs, share, save, fab);
        } else {
            // The button's own context is passed on, so the toggle needs no Context argument.
            openFabMenu(fab.getContext(), delete, setAs, share, save, fab);
        }
    }
}
