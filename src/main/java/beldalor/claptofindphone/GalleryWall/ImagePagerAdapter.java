/*
 * Builds the swipe pages for a list of StatusItem files. The page count is the list size, and each
 * page is an ImageViewerFragment told only its index, which it uses to look up the file itself.
 */
package beldalor.claptofindphone.GalleryWall;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    List<StatusItem> items;

    ImageViewerFragment currentFragment;

    public ImagePagerAdapter(Context context, FragmentManager fm,
                             List<StatusItem> items) {
        super(fm);

        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        // currentFragment holds the instance used to reach newInstance, not the page that is
        // returned.
        currentFragment = new ImageViewerFragment();

        return currentFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
