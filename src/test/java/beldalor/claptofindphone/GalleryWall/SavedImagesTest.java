/*
 * Exercises the saved-photo gallery. SavedImageTab lists the JPEGs in DCIM/StorySaver newest
 * first, and Status_saved_image pages through them starting at the saved_img_pos extra, with a
 * floating menu for delete, share and set-as. setUp writes an older red photo and a newer blue one
 * with fixed modification times, so both order and pixel colour tell which file a page shows.
 * tearDown clears the static StatusFileManager.isFabMenuOpen flag so each test starts with the
 * menu closed.
 */
package beldalor.claptofindphone.GalleryWall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.Screens;

@RunWith(RobolectricTestRunner.class)
public class SavedImagesTest {
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        Screens.host();
        // Modification times of 1,000,000 and 2,000,000 ms make IMG_2 the newer photo and so
        // position 0.
        older = Screens.savePhoto("IMG_1.jpg", Color.RED, 1_000_000L);
        newer = Screens.savePhoto("IMG_2.jpg", Color.BLUE, 2_000_000L);
    }

    @After
    public void tearDown() {
        StatusFileManager.isFabMenuOpen = false;
    }

    private Status_saved_image viewer(int position) {
        // setup() takes the viewer through create, start and resume; idling afterwards runs the
        // work it posted before any assertion.
        Intent intent = new Intent().putExtra("saved_img_pos", position);
        Status_saved_image viewer = Robolectric.buildActivity(Status_saved_image.class, intent).setup().get();
        Screens.idle();
        return viewer;
    }

    private static int pageColor(Status_saved_image viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        View page = null;
        // The pager keeps neighbouring pages as children; the shown page is the child whose left
        // edge sits at the scroll offset, and the last such child wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() - pager.getScrollX() == 0) {
                page = child;
            }
        }
        // Samples one pixel of the decoded bitmap; Screens.near absorbs the JPEG colour drift.
        return ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getPixel(30, 40);
    }

    @Test
    public void gridShowsTheSavedPhotosNewestFirstAndATapOpensTheViewerThere() {
        SavedImageTab grid = Robolectric.buildActivity(SavedImageTab.class).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.recycleView_image);
        // Measuring and laying out at 320x470 gives the list a size, so row views exist to tap.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 320, 470);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.findViewById(R.id.tvNoMedia).getVisibility());
        // Row 1 is the older, red photo: the viewer opened at 1 must show red, and paging to 0
        // must show blue and make the newer file current.
        Screens.tapRow(recycler, 1);
        Intent opened = Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(Status_saved_image.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("saved_img_pos", -1));
        Status_saved_image viewer = viewer(1);
        assertTrue(Screens.near(pageColor(viewer), Color.RED));
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0, false);
        Screens.idle();
        assertTrue(Screens.near(pageColor(viewer), Color.BLUE));
        assertEquals(newer, viewer.currentFile);
    }

    @Test
    public void emptyFolderShowsTheNoMediaText() {
        older.delete();
        newer.delete();
        SavedImageTab grid = Robolectric.buildActivity(SavedImageTab.class).setup().get();
        TextView empty = grid.findViewById(R.id.tvNoMedia);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(grid.getString(R.string.saved_status_nomedia), empty.getText().toString());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndThePageAndTheGridForgetsIt() {
        // The grid is kept alive so that its later pause and resume show whether it rereads the
        // folder.
        ActivityController<SavedImageTab> gridController = Robolectric.buildActivity(SavedImageTab.class).setup();
        Status_saved_image viewer = viewer(0);
        // The main fab opens the menu, which is the only way to reach delete.
        viewer.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.FabLayoutDelete).getVisibility());
        viewer.findViewById(R.id.FabDelete).performClick();
        // Confirming deletes the file of page 0, drops that page and closes the menu.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(newer.exists());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, viewer.findViewById(R.id.FabLayoutDelete).getVisibility());
        gridController.pause().resume();
        assertEquals(1, ((RecyclerView) gridController.get().findViewById(R.id.recycleView_image)).getAdapter().getItemCount());

        // Second round: cancelling keeps the older file, then confirming with no pages left
        // finishes the viewer.
        viewer.findViewById(R.id.fab).performClick();
        viewer.findViewById(R.id.FabDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(older.exists());
        // The menu stays open after a cancel, so delete is clicked again without the main fab.
        viewer.findViewById(R.id.FabDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(older.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareAndSetAsStartChoosersWithTheImage() throws Exception {
        // Share and set-as both wrap their intent in a chooser, the image travels as a content URI
        // rather than a file path, and sharing closes the menu.
        Status_saved_image viewer = viewer(0);
        viewer.findViewById(R.id.fab).performClick();
        viewer.findViewById(R.id.FabShare).performClick();
        Intent share = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue(shared.getPath().endsWith(newer.getName()));
        assertFalse(StatusFileManager.isFabMenuOpen);

        viewer.findViewById(R.id.FabSetAs).performClick();
        Intent attach = Shadows.shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(shared, attach.getData());
        // The content URI must actually open through the resolver, not just be well formed.
        assertNotNull(viewer.getContentResolver().openInputStream(shared));
    }

    @Test
    public void theViewerShowsTheLastImageWhenFewerAreLeftAndClosesWhenNoneAre() {
        // Position 5 is past the two photos, so the viewer clamps to the last one, index 1, which
        // is the older file.
        Status_saved_image viewer = viewer(5);
        assertEquals(1, viewer.currentPosition);
        assertEquals(older, viewer.currentFile);
        older.delete();
        newer.delete();
        // With the folder empty, a fresh viewer finishes at once.
        assertTrue(viewer(0).isFinishing());
    }

    @Test
    public void backFirstClosesAnOpenMenu() {
        Status_saved_image viewer = viewer(0);
        viewer.findViewById(R.id.fab).performClick();
        // The first back press only closes the open menu; the second leaves the screen.
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        assertEquals(View.GONE, viewer.findViewById(R.id.FabLayoutShare).getVisibility());
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
    }
}
