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

/**
 * Full-screen pager over the same saved .jpg list, with a floating menu for delete, set-as and
 * share.
 */
public class Status_saved_image extends AppCompatActivity implements View.OnClickListener {
    ImagePagerAdapter adapter;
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
        StatusFileManager m = new StatusFileManager();
        fileManager = m;
        savedItems = m.loadItems(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/StorySaver/", ".jpg", "");

        // Defaults to 0. When the reloaded folder holds fewer images its last one is shown, and
        // when it holds none the viewer closes, as it does after deleting the last image.
        this.currentPosition = Math.min(getIntent().getIntExtra("saved_img_pos", 0), savedItems.size() - 1);
        if (currentPosition < 0) {
            finish();
        } else {
            currentFile = savedItems.get(currentPosition).getFile();
        }

        this.layoutDelete = (LinearLayout) findViewById(R.id.FabLayoutDelete);
        this.layoutsetAs = (LinearLayout) findViewById(R.id.FabLayoutSetAs);
        this.layoutShare = (LinearLayout) findViewById(R.id.FabLayoutShare);
        this.layoutSavebtn = (LinearLayout) findViewById(R.id.FabLayoutSave);

        this.fltBtnMain = (FloatingActionButton) findViewById(R.id.fab);

        this.fileSave = (FloatingActionButton) findViewById(R.id.FabSave);


        this.fltBtnDelete = (FloatingActionButton) findViewById(R.id.FabDelete);
        this.shareImage = (FloatingActionButton) findViewById(R.id.FabShare);
        this.setAs = (FloatingActionButton) findViewById(R.id.FabSetAs);
        this.layoutFbBg = (LinearLayout) findViewById(R.id.fabBGLayout);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.actionBarIcon = (ImageView) findViewById(R.id.imgActionBarIcon);
        this.actionBarTitle = (TextView) findViewById(R.id.txtActionbarTitle);
        this.actionBarTitle.setText(getResources().getString(R.string.savedimages));

        // 8 is View.GONE. The save action stays hidden on this screen.
        this.layoutSavebtn.setVisibility(8);
        setClickListeners();
        setupPager(this.savedItems);
    }

    private void setClickListeners() {
        // Listeners are attached only while the activity is not finishing.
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

    private void showDeleteDialog(final View view) {
        if (!isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(R.string.dialogmsg);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Status_saved_image status_saved_image = Status_saved_image.this;
                    // After deleting, the list is re-read from disk rather than edited in place,
                    // so its order always matches loadItems.
                    status_saved_image.fileManager.delete(status_saved_image.currentFile);
                    Status_saved_image status_saved_image2 = Status_saved_image.this;
                    status_saved_image2.savedItems = status_saved_image2.fileManager.loadItems(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/StorySaver/", ".jpg", "");
                    // Deleting the last image closes the viewer.
                    if (Status_saved_image.this.savedItems.size() > 0) {
                        Status_saved_image status_saved_image3 = Status_saved_image.this;
                        // setupPager reads the savedItems field, so the field must be assigned
                        // before this call.
                        status_saved_image3.setupPager(status_saved_image3.savedItems);
                    } else {
                        Status_saved_image.this.finish();
                    }
                    Status_saved_image.this.hideFabMenu();
                    // Duration -1 is Snackbar.LENGTH_SHORT.
                    Snackbar.make(view, Status_saved_image.this.getResources().getString(R.string.delete_text), -1).show();
                    if (dialogInterface != null) {
                        dialogInterface.cancel();
                    }
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.cancel();
                    }
                }
            });
            alertDialogBuilder.create().show();
        }
    }

    public void hideFabMenu() {
        // isFabMenuOpen is static on StatusFileManager, so it is shared by every screen using that
        // class.
        if (StatusFileManager.isFabMenuOpen) {
            StatusFileManager statusFileManager = this.fileManager;
            LinearLayout linearLayout = this.layoutDelete;
            LinearLayout linearLayout2 = this.layoutsetAs;
            LinearLayout linearLayout3 = this.layoutShare;
            LinearLayout linearLayout4 = this.layoutSavebtn;
            FloatingActionButton floatingActionButton = this.fltBtnMain;
            statusFileManager.closeFabMenu(linearLayout, linearLayout2, linearLayout3, linearLayout4, floatingActionButton);
        }
    }

    public void setupPager(List<StatusItem> list) {
        // Builds a new adapter from the field savedItems each time the pager is rebuilt.
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, getSupportFragmentManager(), this.savedItems);
        this.adapter = imagePagerAdapter;
        this.viewPager.setPageTransformer(false, new DepthPageTransformer());
        this.viewPager.invalidate();
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
                // Both callbacks keep currentPosition and currentFile on page i, so delete, set-as
                // and share act on that file.
                Status_saved_image.this.currentPosition = i;
                Status_saved_image status_saved_image = Status_saved_image.this;
                status_saved_image.currentFile = status_saved_image.savedItems.get(i).getFile();
            }

            @Override
            public void onPageSelected(int i) {
                Status_saved_image.this.currentPosition = i;
                Status_saved_image status_saved_image = Status_saved_image.this;
                status_saved_image.currentFile = status_saved_image.savedItems.get(i).getFile();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu. Only a second back leaves the screen.
        if (StatusFileManager.isFabMenuOpen) {
            StatusFileManager statusFileManager = this.fileManager;
            LinearLayout linearLayout = this.layoutDelete;
            LinearLayout linearLayout2 = this.layoutsetAs;
            LinearLayout linearLayout3 = this.layoutShare;
            LinearLayout linearLayout4 = this.layoutSavebtn;
            FloatingActionButton floatingActionButton = this.fltBtnMain;
            statusFileManager.closeFabMenu(linearLayout, linearLayout2, linearLayout3, linearLayout4, floatingActionButton);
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
                // The main button toggles the menu according to the shared static flag.
                if (!StatusFileManager.isFabMenuOpen) {
                    StatusFileManager statusFileManager2 = this.fileManager;
                    LinearLayout linearLayout = this.layoutDelete;
                    LinearLayout linearLayout2 = this.layoutsetAs;
                    LinearLayout linearLayout3 = this.layoutShare;
                    LinearLayout linearLayout4 = this.layoutSavebtn;
                    FloatingActionButton floatingActionButton = this.fltBtnMain;
                    statusFileManager2.openFabMenu(this, linearLayout, linearLayout2, linearLayout3, linearLayout4, floatingActionButton);
                    return;
                }
                StatusFileManager statusFileManager3 = this.fileManager;
                LinearLayout linearLayout5 = this.layoutDelete;
                LinearLayout linearLayout6 = this.layoutsetAs;
                LinearLayout linearLayout7 = this.layoutShare;
                LinearLayout linearLayout8 = this.layoutSavebtn;
                FloatingActionButton floatingActionButton2 = this.fltBtnMain;
                statusFileManager3.closeFabMenu(linearLayout5, linearLayout6, linearLayout7, linearLayout8, floatingActionButton2);
                return;
            // Tapping the background or the pager only closes the menu.
            case R.id.fabBGLayout:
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
        // Views are set up only if the activity is not already finishing.
        if (!isFinishing()) {
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves to the position from the intent once the pager has its adapter.
        this.viewPager.setCurrentItem(this.currentPosition);
    }
}
