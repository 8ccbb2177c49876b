/*
 * Shows one photo per pager page and lets a tap close the hosting screen's floating action menu.
 * newInstance stores the page index as an argument, and onViewCreated rescans the folder through
 * StatusFileManager and takes the entry at that index. Taps on the image read the static
 * StatusFileManager.isFabMenuOpen flag and, when it is set, have the file manager toggle the menu
 * views found in the activity.
 */
package beldalor.claptofindphone.GalleryWall;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.utils.LocationUtils;

/**
 * One pager page that shows a JPEG from DCIM/StorySaver, decoded to fit the screen, chosen by
 * its "position" argument.
 */
public class ImageViewerFragment extends Fragment implements View.OnClickListener {

    View rootView;
    ImageView imageView;
    int position;
    List<StatusItem> files;
    File currentFile;
    StatusFileManager fileManager;
    Bitmap currentBitmap;

    private void initViews(View rootView) {

        imageView = rootView.findViewById(R.id.ImgView);

        imageView.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_image_swipe, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(rootView);
        files = new ArrayList<>();
        fileManager = new StatusFileManager();
        files.clear();
        // The list is rebuilt each time a page is created, so the index the pager counted against
        // must point at the same entry in this fresh scan; a null or empty result leaves the page
        // blank.
        files = fileManager.loadItems(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/StorySaver/", ".jpg", "");
        if (files != null && files.size() > 0) {


            // Only fragments built by newInstance carry this argument; getArguments is null
            // otherwise.
            position = getArguments().getInt("position");

            currentFile = files.get(position).getFile();
            if (currentFile.getAbsolutePath().endsWith(".jpg")) {
                // Decoded scaled down to fit the screen. decodeBitmap returns null for an unreadable
                // file, and setImageBitmap(null) then leaves the view empty.
                currentBitmap = LocationUtils.decodeBitmap(getActivity(), currentFile.getAbsolutePath());
                imageView.setImageBitmap(currentBitmap);
            }
        }
    }

    /**
     * Being an instance method, it needs a throwaway fragment to be called on, as
     * ImagePagerAdapter does; the fragment returned is a different object.
     */
    public Fragment newInstance(int position) {
        Fragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImgView:
                // A tap with the menu closed does nothing, so this only ever closes an open menu.
                // The activity's layout must hold all five ids for the casts.
                if (StatusFileManager.isFabMenuOpen) {
                    fileManager.toggleFabMenu((LinearLayout) getActivity().findViewById(R.id.FabLayoutDelete),
                            (LinearLayout) getActivity().findViewById(R.id.FabLayoutSetAs),
                            (LinearLayout) getActivity().findViewById(R.id.FabLayoutShare),
                            (LinearLayout) getActivity().findViewById(R.id.FabLayoutSave),
                            (FloatingActionButton) getActivity().findViewById(R.id.fab));
                }
                break;
        }
    }
}
