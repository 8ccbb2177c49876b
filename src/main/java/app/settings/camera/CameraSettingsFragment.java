/*
 * Shows and saves camera capture settings. onCreateView reads the supported aspect ratios and
 * resolutions, stored as JSON strings in preferences, and sorts them. It restores the saved choice
 * of each, or saves a default, and binds the volume-down switch and hide-stamps checkbox to their
 * boolean preferences. onClick opens a ratio or resolution dialog and passes this fragment to it.
 * onFormatSelected then takes a list position and item, updates and saves the selection, refilters
 * resolutions and notifies LocationUtils. The positions index aspectRatios and
 * filteredResolutions, so those lists must keep the order the dialogs were given.
 */
package app.settings.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.Size;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;
import listeners.FontFormatListener;
import com.google.gson.reflect.TypeToken;
import beldalor.claptofindphone.R;
import beldalor.claptofindphone.activities.Stamp_Setting_Screen;
import beldalor.claptofindphone.utils.LocationUtils;
import beldalor.claptofindphone.utils.PreferenceUtils;
import beldalor.claptofindphone.view.AspectRatioDialog;
import beldalor.claptofindphone.view.ResolutionDialog;

public class CameraSettingsFragment extends Fragment implements View.OnClickListener, FontFormatListener,
        CompoundButton.OnCheckedChangeListener {
    List<Size> resolutions;
    /**
     * Subset of resolutions matching selectedAspectRatio, rebuilt by updateResolutionOptions and
     * indexed by position in onFormatSelected.
     */
    List<Size> filteredResolutions;
    /**
     * Supported ratios with 3:4, 9:16 and 1:1 first when present, then the rest in descending
     * order; onFormatSelected indexes it by position.
     */
    List<AspectRatio> aspectRatios;
    Size selectedResolution;
    AspectRatio selectedAspectRatio;
    LinearLayout aspectRatioLayout;
    LinearLayout resolutionLayout;
    SwitchCompat volumeDownSwitch;
    CheckBox hideStampsCheckBox;
    TextView aspectRatioText;
    TextView resolutionText;
    Stamp_Setting_Screen settingScreen;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_camera, container, false);
        // settingScreen stays null unless getActivity() is a Stamp_Setting_Screen, and
        // onFormatSelected uses it without a check.
        if (getActivity() instanceof Stamp_Setting_Screen) {
            settingScreen = (Stamp_Setting_Screen) getActivity();
        }
        aspectRatioText = view.findViewById(R.id.tvAspectRatio);
        resolutionText = view.findViewById(R.id.tvResolutions);

        aspectRatioLayout = view.findViewById(R.id.llAspectRatio);
        aspectRatioLayout.setOnClickListener(this);
        resolutionLayout = view.findViewById(R.id.llResolution);
        resolutionLayout.setOnClickListener(this);

        volumeDownSwitch = view.findViewById(R.id.switchEnableCaptureWithVolumeDown);
        volumeDownSwitch.setOnCheckedChangeListener(this);
        // Capture with volume down counts as enabled until the user turns it off.
        volumeDownSwitch.setChecked(PreferenceUtils.getBoolean(getActivity(), "capture_with_volume_down", true));

        String supportedAspectRatio = PreferenceUtils.getString(getActivity(), "support_asect_ratio", "");
        Type aspectRatiolistType = new TypeToken<List<AspectRatio>>() {
        }.getType();

        selectedAspectRatio = PreferenceUtils.getObject(getActivity(), "selected_asect_ratio", AspectRatio.class);
        selectedResolution = PreferenceUtils.getObject(getActivity(), "selected_resolutions", Size.class);

        // Gson returns null for the empty default string, so with nothing stored the block below
        // is skipped, aspectRatios stays empty and the ratio text is left unchanged.
        List<AspectRatio> items = new Gson().<List<AspectRatio>>fromJson(supportedAspectRatio, aspectRatiolistType);
        aspectRatios = new ArrayList<AspectRatio>(3);
        if (items != null && !items.isEmpty()) {
            // Sorting then reversing gives descending order by AspectRatio's natural ordering.
            Collections.sort(items);
            Collections.reverse(items);
            // Common ratios go first, in a fixed order
            if (items.contains(AspectRatio.of(3, 4))) aspectRatios.add(AspectRatio.of(3, 4));
            if (items.contains(AspectRatio.of(9, 16))) aspectRatios.add(AspectRatio.of(9, 16));
            if (items.contains(AspectRatio.of(1, 1))) aspectRatios.add(AspectRatio.of(1, 1));
            // Skips the three common ratios already added so none appears twice; for supported
            // [16:9, 3:4, 1:1] the result is 3:4, 1:1, 16:9.
            for (AspectRatio ratio : items) {
                if (ratio.equals(AspectRatio.of(3, 4)) || ratio.equals(AspectRatio.of(9, 16)) || ratio.equals(AspectRatio.of(1, 1))) {
                    continue;
                }
                aspectRatios.add(ratio);
            }

            // With no saved ratio the first entry becomes the default and is saved, which is 3:4
            // whenever it is supported.
            if (selectedAspectRatio == null) {
                selectedAspectRatio = aspectRatios.get(0);
                PreferenceUtils.putObject(getActivity(), "selected_asect_ratio", selectedAspectRatio);
            }
            aspectRatioText.setText(selectedAspectRatio.toString());
        }

        String resolutionStr = PreferenceUtils.getString(getActivity(), "support_resolutions", "");
        Type resolutionType = new TypeToken<List<Size>>() {
        }.getType();

        // As with ratios, an empty stored string gives null, so updateResolutionOptions never runs
        // and filteredResolutions stays null.
        resolutions = new Gson().<List<Size>>fromJson(resolutionStr, resolutionType);
        if (resolutions != null) {
            Collections.sort(resolutions);
            Collections.reverse(resolutions);
            updateResolutionOptions();
        }

        hideStampsCheckBox = view.findViewById(R.id.cbHideStamps);
        hideStampsCheckBox.setChecked(PreferenceUtils.getBoolean(getActivity(), "hide_stamp_while_capture", false));
        hideStampsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                PreferenceUtils.putBoolean(getActivity(), "hide_stamp_while_capture", isOn);
            }
        });
        return view;
    }

    /** Keeps only the resolutions matching the selected aspect ratio and shows the selected one. */
    private void updateResolutionOptions() {
        filteredResolutions = new ArrayList<Size>();
        for (Size size : resolutions) {
            // With no selected ratio nothing matches, so the list is empty and the resolution text
            // is left as it is.
            if (selectedAspectRatio != null && selectedAspectRatio.matches(size)) {
                filteredResolutions.add(size);
            }
        }

        if (!filteredResolutions.isEmpty()) {
            // Only a missing selection is replaced, by the first filtered size (the largest in
            // descending order), which is then saved.
            if (selectedResolution == null) {
                selectedResolution = filteredResolutions.get(0);
                PreferenceUtils.putObject(getActivity(), "selected_resolutions", selectedResolution);
            }
            resolutionText.setText(selectedResolution.toString());
        }
    }

    @Override
    public void onFormatSelected(int whichListItem, Object selectedItem) {
        if (selectedItem instanceof AspectRatio) {
            // Reselecting the current ratio does not save anything or call notifyPictureSizeChanged.
            if (selectedAspectRatio.equals(selectedItem)) return;
            aspectRatioText.setText(selectedItem.toString());
            // The new ratio is taken by position rather than from selectedItem, so whichListItem
            // must index the same list that AspectRatioDialog showed.
            selectedAspectRatio = aspectRatios.get(whichListItem);
            PreferenceUtils.putObject(settingScreen, "selected_asect_ratio", selectedAspectRatio);
            // Dropping a resolution that no longer fits the new ratio lets updateResolutionOptions
            // pick and save the first matching size; a resolution that still fits is kept.
            if (selectedResolution != null && !selectedAspectRatio.matches(selectedResolution)) {
                selectedResolution = null;
            }
            updateResolutionOptions();
        } else if (selectedItem instanceof Size) {
            // Reselecting the current size changes nothing and skips the notification.
            if (selectedResolution.equals(selectedItem)) return;
            resolutionText.setText(selectedItem.toString());
            selectedResolution = filteredResolutions.get(whichListItem);
            PreferenceUtils.putObject(settingScreen, "selected_resolutions", selectedResolution);
        } else {
            // Items of any other type skip notifyPictureSizeChanged.
            return;
        }
        // Reached only after the ratio or resolution actually changed, so listeners hear only of
        // real changes.
        LocationUtils.notifyPictureSizeChanged(settingScreen);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isOn) {
        // Saved under the same key onCreateView reads, where the default is true.
        PreferenceUtils.putBoolean(getActivity(), "capture_with_volume_down", isOn);
    }

    @Override
    public void onClick(View view) {
        // The activity is fetched again on each click, so settingScreen refers to the current
        // host.
        if (getActivity() instanceof Stamp_Setting_Screen) {
            settingScreen = (Stamp_Setting_Screen) getActivity();
        }
        switch (view.getId()) {
            case R.id.llAspectRatio:
                // No dialog opens while the host activity is finishing.
                if (settingScreen.isFinishing()) return;
                new AspectRatioDialog(settingScreen, aspectRatios, selectedAspectRatio, this).show();
                break;
            case R.id.llResolution:
                if (settingScreen.isFinishing()) return;
                new ResolutionDialog(settingScreen, filteredResolutions, selectedResolution, this).show();
                break;
        }
    }
}
