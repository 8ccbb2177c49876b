/*
 * Shows the JPEG files in the StorySaver folder under the public DCIM directory as a two-column
 * grid, and opens the pager viewer at the tapped position. onCreate inflates the layout and calls
 * initViews. initViews builds the file manager, finds the views, loads the grid through
 * loadSavedItems and then attaches the click listener. onResume reloads the same folder into the
 * existing adapter and switches between the empty-message text and the grid. The viewer reads the
 * folder with the same loadItems arguments, so a grid index names the same file on both screens.
 */
package beldalor.claptofindphone.GalleryWall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.skyline.AnalyticsTracker;

public class SavedImageTab extends AppCompatActivity {
    StatusFileManager statusFiles;
    ImageAdapter galleryAdapter;
    private List<StatusItem> statusItems;
    private TextView emptyMessage;
    private RecyclerView mediaRecycler;
    private ImageView actionBarIcon;

    private void initViews() {
        // Created before loadSavedItems, which reads the folder through it, and reused by
        // onResume.
        this.statusFiles = new StatusFileManager();
        this.emptyMessage = findViewById(R.id.tvNoMedia);
        this.mediaRecycler = findViewById(R.id.recycleView_image);
        this.actionBarIcon = findViewById(R.id.imgActionBarIcon);
        this.actionBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavedImageTab.this.finish();
            }
        });
        loadSavedItems();
        setupItemClicks();
    }

    private void setupItemClicks() {
        // Touches on the grid reach this listener as item clicks; long clicks do nothing.
        this.mediaRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, this.mediaRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                AnalyticsTracker.onItemOpened();
                Intent intent = new Intent(SavedImageTab.this, Status_saved_image.class);
                // The viewer clamps this index to its own reloaded list, so a file deleted in
                // between cannot push it out of range.
                intent.putExtra("saved_img_pos", position);
                SavedImageTab.this.startActivity(intent);
            }
        }));
    }

    public void loadSavedItems() {
        // Each call replaces the list and builds a new layout manager and adapter, so the grid
        // shows exactly what this read returned.
        this.statusItems = this.statusFiles.loadItems(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/StorySaver/", ".jpg", "");
        this.mediaRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        this.mediaRecycler.invalidateItemDecorations();
        this.mediaRecycler.setNestedScrollingEnabled(false);
        this.mediaRecycler.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_down_to_up));
        this.galleryAdapter = new ImageAdapter(this.statusItems, this);
        this.mediaRecycler.setAdapter(this.galleryAdapter);
        this.galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.item_select_tab);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.galleryAdapter != null) {
            // On the first resume the folder is read again just after onCreate loaded it; later
            // resumes pick up files deleted in the viewer.
            this.galleryAdapter.updateItems(this.statusFiles.loadItems(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/StorySaver/", ".jpg", ""));
            if (this.galleryAdapter.getItemCount() == 0) {
                // The message replaces the empty grid.
                this.emptyMessage.setVisibility(View.VISIBLE);
                this.mediaRecycler.setVisibility(View.GONE);
                this.emptyMessage.setText(getResources().getString(R.string.saved_status_nomedia));
                return;
            }
            if (this.galleryAdapter.getItemCount() != 0) {
                this.emptyMessage.setVisibility(View.GONE);
                this.mediaRecycler.setVisibility(View.VISIBLE);
            }
        }
    }
}
