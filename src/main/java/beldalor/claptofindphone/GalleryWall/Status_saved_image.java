/*
 * Shows the saved JPEGs from the StorySaver folder in a swipeable pager, with a floating action
 * menu whose delete, set-as and share actions work on the file of the visible page. initViews
 * reloads the folder, takes the start index from the "saved_img_pos" extra, finds the views,
 * routes their clicks to this activity's onClick and builds the pager. The page listener from
 * setupPager keeps currentPosition and currentFile on the visible page, and onResume moves the
 * pager to currentPosition. Whether the menu is open is kept in the static
 * StatusFileManager.isFabMenuOpen flag. Back presses, background taps and the actions read that
 * flag before closing the menu.
 */
package beldalor.claptofindphone.GalleryWall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import beldalor.claptofindphone.R;

public class Status_saved_image extends AppCompatActivity implements View.OnClickListener {
    ImagePagerAdapter adapter;
    /**
     * File of the visible page, which delete, set-as and share act on; initViews and the page
     * listener are the only places that set it.
     */
    File currentFile;
    public int currentPosition;
    public StatusFileManager fileManager;
    FloatingActionButton fltBtnDelete;
    FloatingActionButton fltBtnMain;
    public List<StatusItem> savedItems;
    LinearLayout layoutDelete;
    LinearLayout layoutFbBg;
    LinearLayout layoutShare;
    LinearLayout layoutsetAs;
    private ImageView actionBarIcon;
    private TextView actionBarTitle;

    private ViewPager viewPager;
    LinearLayout layoutSavebtn;

    FloatingActionButton fileSave;

    FloatingActionButton setAs;

    FloatingActionButton shareImage;


    private void initViews() {
        savedItems = new ArrayList<>();
        savedItems.clear();
        fileManager = new StatusFileManager();
        // The pager indexes this list with the grid position, so it must be read exactly as the
        // grid reads it.
        savedItems = fileManager.loadItems(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/StorySaver/", ".jpg", "");

        // Defaults to 0. When the reloaded folder holds fewer images its last one is shown, and
        // when it holds none the viewer closes, as it does after deleting the last image.
        this.currentPosition = Math.min(getIntent().getIntExtra("saved_img_pos", 0), savedItems.size() - 1);
        // With three images and an extra of 5, min(5, 2) gives 2; with none, min gives -1 and
        // finish() is called, but finish() does not return, so the views below are still found and
        // the pager is built over the empty list.
        if (currentPosition < 0) {
            finish();
        } else {
            currentFile = savedItems.get(currentPosition).getFile();
        }

        this.layoutDelete = findViewById(R.id.FabLayoutDelete);
        this.layoutsetAs = findViewById(R.id.FabLayoutSetAs);
        this.layoutShare = findViewById(R.id.FabLayoutShare);
        this.layoutSavebtn = findViewById(R.id.FabLayoutSave);

        this.fltBtnMain = findViewById(R.id.fab);

        this.fileSave = findViewById(R.id.FabSave);


        this.fltBtnDelete = findViewById(R.id.FabDelete);
        this.shareImage = findViewById(R.id.FabShare);
        this.setAs = findViewById(R.id.FabSetAs);
        this.layoutFbBg = findViewById(R.id.fabBGLayout);
        this.viewPager = findViewById(R.id.pager);
        this.actionBarIcon = findViewById(R.id.imgActionBarIcon);
        this.actionBarTitle = findViewById(R.id.txtActionbarTitle);
        this.actionBarTitle.setText(getResources().getString(R.string.savedimages));

        // The save action stays hidden on this screen.
        this.layoutSavebtn.setVisibility(View.GONE);
        setClickListeners();
        setupPager(this.savedItems);
    }

    /**
     * Every button, the dim background, the pager and the back icon share this activity as their
     * listener, and onClick tells them apart by view id. Nothing is wired while finishing, as when
     * the folder turned out empty.
     */
    private void setClickListeners() {
        if (!isFinishing()) {
            this.fltBtnMain.setOnClickListener(this);
            this.fltBtnDelete.setOnClickListener(this);
            this.fileSave.setOnClickListener(this);
            this.setAs.setOnClickListener(this);
            this.shareImage.setOnClickListener(this);
            this.layoutFbBg.setOnClickListener(this);
            this.viewPager.setOnClickListener(this);
            this.actionBarIcon.setOnClickListener(this);
        }
    }

    /**
     * The view is the pressed delete button and only anchors the Snackbar.
     */
    private void showDeleteDialog(final View view) {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.dialogmsg);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Status_saved_image.this.fileManager.delete(Status_saved_image.this.currentFile);
                    // Re-reading the folder after the delete keeps savedItems matching what is on
                    // disk.
                    Status_saved_image.this.savedItems = Status_saved_image.this.fileManager.loadItems(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/StorySaver/", ".jpg", "");
                    // With images left the pager is rebuilt over the new list; with none the
                    // activity finishes, though the menu is still closed and the Snackbar still
                    // shown.
                    if (Status_saved_image.this.savedItems.size() > 0) {
                        Status_saved_image.this.setupPager(Status_saved_image.this.savedItems);
                    } else {
                        Status_saved_image.this.finish();
                    }
                    Status_saved_image.this.hideFabMenu();
                    Snackbar.make(view, Status_saved_image.this.getResources().getString(R.string.delete_text), Snackbar.LENGTH_SHORT).show();
                    if (dialogInterface != null) {
                        dialogInterface.cancel();
                    }
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (dialogInterface != null) {
                        dialogInterface.cancel();
                    }
                }
            });
            alertDialogBuilder.create().show();
        }
    }

    /**
     * The flag is a static field of StatusFileManager, so its value is shared rather than held per
     * screen.
     */
    public void hideFabMenu() {
        if (StatusFileManager.isFabMenuOpen) {
            this.fileManager.closeFabMenu(this.layoutDelete, this.layoutsetAs, this.layoutShare, this.layoutSavebtn, this.fltBtnMain);
        }
    }

    public void setupPager(List<StatusItem> list) {
        // The adapter is built from the savedItems field, not from the list argument; both callers
        // pass that same field.
        this.adapter = new ImagePagerAdapter(this, getSupportFragmentManager(), this.savedItems);
        this.viewPager.setPageTransformer(false, new DepthPageTransformer());
        this.viewPager.invalidate();
        this.viewPager.setAdapter(this.adapter);
        // Each call adds another listener to the same ViewPager, so after a delete several
        // listeners run; each writes the same two fields from savedItems, so the outcome does not
        // change.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both callbacks keep currentPosition and currentFile on that page, so delete,
                // set-as and share act on its file.
                Status_saved_image.this.currentPosition = position;
                Status_saved_image.this.currentFile = Status_saved_image.this.savedItems.get(position).getFile();
            }

            @Override
            public void onPageSelected(int position) {
                Status_saved_image.this.currentPosition = position;
                Status_saved_image.this.currentFile = Status_saved_image.this.savedItems.get(position).getFile();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A back press with the menu open only closes the menu; the next one leaves the screen.
        if (StatusFileManager.isFabMenuOpen) {
            this.fileManager.closeFabMenu(this.layoutDelete, this.layoutsetAs, this.layoutShare, this.layoutSavebtn, this.fltBtnMain);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.FabDelete:
                showDeleteDialog(view);
                return;
            case R.id.FabSetAs:
                this.fileManager.setAs(this, this, this.currentFile);
                hideFabMenu();
                return;
            case R.id.FabShare:
                this.fileManager.share(this, this, this.currentFile);
                hideFabMenu();
                return;
            case R.id.fab:
                // The main button opens or closes the menu according to the shared flag.
                if (!StatusFileManager.isFabMenuOpen) {
                    this.fileManager.openFabMenu(this, this.layoutDelete, this.layoutsetAs, this.layoutShare, this.layoutSavebtn, this.fltBtnMain);
                    return;
                }
                this.fileManager.closeFabMenu(this.layoutDelete, this.layoutsetAs, this.layoutShare, this.layoutSavebtn, this.fltBtnMain);
                return;
            case R.id.fabBGLayout:
            // Tapping the dim background or the image only closes the menu.
            case R.id.pager:
                hideFabMenu();
                return;
            case R.id.imgActionBarIcon:
                hideFabMenu();
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.screen_status_image);
        if (!isFinishing()) {
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate, so the first resume moves the pager to the clamped start index;
        // later resumes return to the last page the listener recorded.
        this.viewPager.setCurrentItem(this.currentPosition);
    }
}
