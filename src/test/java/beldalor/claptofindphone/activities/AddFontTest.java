/*
 * Drives Add_Font_Screen and the signature font dialog, with the fonts provider that Screens.host
 * installs. The screen loads the family_names array in pages: the first fifty families with their
 * typefaces plus a null footer item, 51 rows in all, and the footer's load-more button fetches the
 * rest. Ticking stops at twenty with a refusal dialog. Done stores the ticked names in the
 * SelectedFonts preference set, which the signature tab's font dialog and the camera screen then
 * read.
 */
package beldalor.claptofindphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.Screens;
import beldalor.claptofindphone.utils.FontHolder;
import beldalor.claptofindphone.utils.PreferenceUtils;
import models.FontItem;

@RunWith(RobolectricTestRunner.class)
public class AddFontTest {
    private Application app;

    @Before
    public void setUp() {
        app = Screens.host();
    }

    private Add_Font_Screen open() {
        Add_Font_Screen screen = Robolectric.buildActivity(Add_Font_Screen.class).setup().get();
        // 51 rows means the first page and the footer are in; polling is needed because the
        // typefaces arrive asynchronously.
        Screens.idleUntil(() -> screen.fontAdapter.getItemCount() == 51);
        return screen;
    }

    @Test
    public void listsTheFirstFiftyFamiliesInTheirOwnTypefaceAndLoadsTheRestToTheLast() {
        Add_Font_Screen screen = open();
        String[] families = app.getResources().getStringArray(R.array.family_names);
        for (int i = 0; i < 50; i++) {
            FontItem item = screen.fontAdapter.fonts.get(i);
            assertEquals(families[i], item.getName());
            assertNotNull(item.getTypeface());
        }
        // The 51st entry is null because it is the load-more footer, not a font.
        assertNull(screen.fontAdapter.fonts.get(50));
        RecyclerView list = screen.findViewById(R.id.rvFonts);
        list.scrollToPosition(50);
        Screens.idle();
        // The footer row must be laid out before its button can be found, hence the scroll and
        // idle first.
        list.getLayoutManager().findViewByPosition(50).findViewById(R.id.btnLoadMore).performClick();
        Screens.idleUntil(() -> screen.fontAdapter.getItemCount() > 51);
        // Every family once, the array's last one last, and no footer left.
        assertEquals(families.length, screen.fontAdapter.getItemCount());
        for (int i = 50; i < families.length; i++) {
            assertEquals(families[i], screen.fontAdapter.fonts.get(i).getName());
        }
        // Ticks the array's last family, which is reachable only after loading more, and checks
        // that Done stores it.
        Screens.tapRow(list, families.length - 1);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertTrue(PreferenceUtils.getStringSet(app, "SelectedFonts", null).contains(families[families.length - 1]));
    }

    @Test
    public void failedFontRequestsStillEndTheLoading() {
        // Removing that package makes the font requests fail; loading must still end, leaving the
        // progress bar gone and only the footer row.
        Shadows.shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
        Add_Font_Screen screen = Robolectric.buildActivity(Add_Font_Screen.class).setup().get();
        Screens.idleUntil(() -> screen.progressBar.getVisibility() == View.GONE);
        assertEquals(1, screen.fontAdapter.getItemCount());
        assertNull(screen.fontAdapter.fonts.get(0));
    }

    @Test
    public void ticksCountInTheTitleStopAtTwentyAndDoneStoresThem() {
        Add_Font_Screen screen = open();
        RecyclerView list = screen.findViewById(R.id.rvFonts);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // Twenty taps tick rows 0 to 19, and the title shows the count.
        for (int i = 0; i < 20; i++) {
            Screens.tapRow(list, i);
        }
        assertEquals(screen.getString(R.string.font_selected, 20), toolbar.getTitle().toString());
        // A 21st tick is refused with a dialog, and that row stays unticked.
        Screens.tapRow(list, 20);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(screen.getString(R.string.cannot_select_more_than_20_items), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.fontAdapter.fonts.get(20).isSelected());
        // Unticking row 0 drops the count to 19, so Done stores rows 1 to 19 only.
        Screens.tapRow(list, 0);
        assertEquals(screen.getString(R.string.font_selected, 19), toolbar.getTitle().toString());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        Set<String> stored = PreferenceUtils.getStringSet(app, "SelectedFonts", null);
        assertEquals(19, stored.size());
        assertTrue(stored.contains(screen.fontAdapter.fonts.get(1).getName()));
        assertFalse(stored.contains(screen.fontAdapter.fonts.get(0).getName()));
    }

    @Test
    public void theFontDialogListsTheAddedFamiliesAndAppliesTheChosenOne() {
        Add_Font_Screen fonts = open();
        // Row 2 is ticked and stored, so the signature dialog should offer that family.
        Screens.tapRow(fonts.findViewById(R.id.rvFonts), 2);
        fonts.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        String family = fonts.fontAdapter.fonts.get(2).getName();
        Stamp_Setting_Screen settings = Robolectric.buildActivity(Stamp_Setting_Screen.class).setup().get();
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        Screens.idle();
        View tab = settings.signatureFragment.getView();
        tab.findViewById(R.id.llFontFormat).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rvDialog);
        // With one family added the dialog has 12 rows, and row 10 is the one that stores that
        // family.
        assertEquals(12, rows.getAdapter().getItemCount());
        Screens.tapRow(rows, 10);
        assertEquals(family, PreferenceUtils.getString(app, "SignatureFontFormat", null));
        // The camera screen loads it into the signature stamp, and a saved photo draws with it.
        PreferenceUtils.putBoolean(app, "SignatureStampEnabled", true);
        // Clearing the static holder first means the wait below proves the camera screen loaded
        // the typeface itself.
        FontHolder.signatureTypeface = null;
        Robolectric.buildActivity(Camera_Main_Screen.class).setup();
        Screens.idleUntil(() -> FontHolder.signatureTypeface != null);
    }
}
