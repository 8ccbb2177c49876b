/*
 * Hosts the stamp settings as four icon-only tabs over a ViewPager, for date-time, signature,
 * location and camera, and routes results that arrive at the activity to the fragment that needs
 * them. setupViewPager creates the fragments and keeps them in fields, which StampPagerAdapter
 * repoints at restored instances after recreation. Colors from the color picker, the result of
 * request 1 and the permission result of request 102 each go to the matching fragment. A banner ad
 * is loaded into ll_ad_container on every resume.
 */
package beldalor.claptofindphone.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;
import java.util.List;

import app.settings.camera.CameraSettingsFragment;
import app.settings.camera.DateTimeFragment;
import app.settings.camera.SignatureFragment;
import app.settings.camera.StampLocationFragment;
import beldalor.claptofindphone.R;
import beldalor.claptofindphone.skyline.AnalyticsTracker;
import beldalor.claptofindphone.utils.PreferenceUtils;

public class Stamp_Setting_Screen extends AppCompatActivity implements View.OnClickListener, ColorPickerDialogListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    DateTimeFragment timeFragment;
    SignatureFragment signatureFragment;
    StampLocationFragment locationFragment;
    CameraSettingsFragment cameraFragment;
    ImageView actionBarIcon;
    /**
     * Set when request 1 comes back without OK. It is public and is never reset here.
     */
    public boolean gpsDisabled = false;
    private LinearLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_stamp_setting);

        setupViews();
    }

    class StampPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments in the order they were added; setupTabIcons assumes time, signature, location
         * and camera at 0 to 3.
         */
        private final List<Fragment> fragments = new ArrayList<>();

        public StampPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles leave each tab showing only the icon set by setupTabIcons.
            return "";
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        /**
         * After a recreation the fragment manager hands back the fragment it restored, without
         * getItem, so the field of that tab is pointed at it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof DateTimeFragment) {
                timeFragment = (DateTimeFragment) fragment;
            } else if (fragment instanceof SignatureFragment) {
                signatureFragment = (SignatureFragment) fragment;
            } else if (fragment instanceof StampLocationFragment) {
                locationFragment = (StampLocationFragment) fragment;
            } else if (fragment instanceof CameraSettingsFragment) {
                cameraFragment = (CameraSettingsFragment) fragment;
            }
            return fragment;
        }
    }

    private void setupTabIcons() {
        // setupWithViewPager has already made one tab per page, four in all, so every index
        // reaches one of the cases below.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            int iconResId = -1;
            switch (i) {
                case 0:
                    iconResId = R.drawable.time;
                    break;
                case 1:
                    iconResId = R.drawable.signature;
                    break;
                case 2:
                    iconResId = R.drawable.location;
                    break;
                case 3:
                    iconResId = R.drawable.camera_setting;
                    break;
            }

            tabLayout.getTabAt(i).setIcon(iconResId);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void setupViews() {
        actionBarIcon = findViewById(R.id.imgActionBarIcon);
        viewPager = findViewById(R.id.viewpager);
        // The adapter must be on the pager before setupWithViewPager, which builds the tabs from
        // it, and icons can be set only once those tabs exist.
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        actionBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupTabIcons();
    }

    @Override
    public void onClick(View view) {

    }

    private void setupViewPager(ViewPager viewPager) {
        StampPagerAdapter adapter = new StampPagerAdapter(getSupportFragmentManager());
        this.timeFragment = new DateTimeFragment();
        adapter.addFragment(this.timeFragment);
        signatureFragment = new SignatureFragment();
        adapter.addFragment(this.signatureFragment);
        locationFragment = new StampLocationFragment();
        adapter.addFragment(this.locationFragment);
        cameraFragment = new CameraSettingsFragment();
        adapter.addFragment(this.cameraFragment);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1, OK resumes the location fragment's fetcher when both exist; any other
        // result shows the enable-GPS toast and sets gpsDisabled.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                if (locationFragment != null && locationFragment.locationFetcher != null) {
                    locationFragment.locationFetcher.startLocationUpdates();
                }
            } else {
                Toast.makeText(this, R.string.please_enable_gps_to_update_locatioon, Toast.LENGTH_LONG)
                        .show();
                gpsDisabled = true;
            }
        }
        // The superclass call runs for every request, which lets FragmentActivity pass on results
        // for requests that fragments started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {

        // The color goes to whichever tab is showing when it is picked. The camera tab, position
        // 3, has no case, so a color chosen there is neither saved nor previewed.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                // Each tab has its own preference key, saved before the fragment's preview is
                // updated.
                PreferenceUtils.putInt(this, "TimeStampColor", color);

                timeFragment.updateColorPreview(dialogId, color);
                break;

            case 1:
                PreferenceUtils.putInt(this, "SignatureStampColor", color);
                signatureFragment.updateColorPreview(dialogId, color);
                break;
            case 2:
                PreferenceUtils.putInt(this, "LocationStampColor", color);
                locationFragment.updateStampColor(dialogId, color);
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The location fragment reloads only when the first permission of request 102 is granted.
        if (requestCode == 102) {
            // An interrupted request delivers empty result arrays
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationFragment.refreshLocation();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The container is looked up again and the banner reloaded each time the screen resumes.
        adLayout = findViewById(R.id.ll_ad_container);
        AnalyticsTracker.loadBannerAd(Stamp_Setting_Screen.this, adLayout);
    }
}
