/*
 * Lets the user set up the GPS location stamp: whether it is on, its colour, font, font size and
 * position, and the text it shows. Each choice is saved through PreferenceUtils. onAttach and
 * onCreateView pick up the host activity and load the stored values, then bindViews wires each
 * option row to onOptionClick. The location dialog either keeps a typed custom string or asks the
 * LocationTracker for a fix. onLocationReceived keeps the coordinates and starts
 * LocationLookupTask, which builds an address from the checked area, city, state and country parts
 * and shows it in the dialog preview or stores it as the missing location.
 */
package app.settings.camera;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import gps.LocationTracker;
import listeners.FontFormatListener;
import listeners.FontSizeListener;
import listeners.LocationCallback;
import beldalor.claptofindphone.R;
import beldalor.claptofindphone.activities.Add_Font_Screen;
import beldalor.claptofindphone.activities.Stamp_Position_Screen;
import beldalor.claptofindphone.activities.Stamp_Setting_Screen;
import beldalor.claptofindphone.skyline.AnalyticsTracker;
import beldalor.claptofindphone.utils.DialogUtils;
import beldalor.claptofindphone.utils.LocationUtils;
import beldalor.claptofindphone.utils.PreferenceUtils;
import beldalor.claptofindphone.view.FontDialog;
import beldalor.claptofindphone.view.FontSizeDialog;

/**
 * Acts as its own listener for the stamp switch, every option row and location fixes, so
 * onCheckedChanged, onClick and onLocationReceived are where views and the tracker call in.
 */
public class StampLocationFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, LocationCallback {
    /**
     * Created in onCreateView, or on demand by refreshLocation, with this fragment as the
     * callback; stopped in onDestroyView.
     */
    public LocationTracker locationFetcher;
    Activity activity;
    /**
     * The four part flags choose which address parts LocationLookupTask asks for; they come from
     * preferences and follow the dialog's checkboxes on each click. stampEnabled sets the switch's
     * starting state.
     */
    boolean areaChecked, cityChecked, countryChecked, stateChecked, stampEnabled;
    /**
     * Preview text inside the location dialog; LocationLookupTask writes to it only while it is
     * attached to a window.
     */
    TextView currentLocationView;
    TextView dateFormatLabel;
    TextView dateFormatView;

    TextView fontFormatView;
    TextView fontSizeLabel;
    LinearLayout fontSizeLayout;
    ImageView getMoreFontButton;
    /**
     * Last received fix. To the dialog's click listener, a value of exactly 0.0 in either
     * coordinate means no fix yet, so it requests one instead of running a lookup.
     */
    double latitude = 0, longitude = 0;
    /**
     * Text shown in the date-format and font rows, read from CurrentLocation or CustomLocation
     * according to CurrentLocationSelected.
     */
    String location;
    /**
     * Spinner in the location dialog, hidden when a fix arrives or a lookup finishes.
     */
    ProgressBar progressBar;
    ImageView selectedColorView;
    LinearLayout stampColorLayout;
    /**
     * Colour the picker opens with, loaded from LocationStampColor and replaced by
     * updateStampColor.
     */
    int stampColor;
    Stamp_Setting_Screen settingsScreen;
    SwitchCompat stampSwitch;
    private View.OnClickListener clickListener;


    /**
     * Dispatches option-row clicks by view id. settingsScreen is read again from getActivity
     * first, because the colour case needs it for isFinishing and for its support fragment
     * manager.
     */
    private void onOptionClick(View view) {
        if (getActivity() instanceof Stamp_Setting_Screen) {
            settingsScreen = (Stamp_Setting_Screen) getActivity();
        }
        Intent intent;
        switch (view.getId()) {
            case R.id.imgGetMoreFont :
                startActivity(new Intent(activity, Add_Font_Screen.class));
                AnalyticsTracker.trackScreenOpen(settingsScreen);
                return;
            case R.id.llDateFormat :
                AnalyticsTracker.logClick();
                showLocationDialog();
                return;
            case R.id.llFontFormat :
                AnalyticsTracker.logClick();
                // The font dialog gets the current location text and the stored font name (default
                // OpenSans-Regular.ttf), and reports the choice through fontFormatListener.
                new FontDialog(activity, location, PreferenceUtils.getString(activity, "LocationFontFormat", "OpenSans-Regular.ttf"), fontFormatListener).show();
                return;
            case R.id.llFontSize :
                AnalyticsTracker.logClick();
                // Opens with the stored size, default 14, the same default bindViews shows; the
                // choice returns through fontSizeListener.
                new FontSizeDialog(activity, fontSizeListener, PreferenceUtils.getInt(activity, "LocationFontSize", 14)).show();
                return;
            case R.id.llStampColor :
                AnalyticsTracker.logClick();
                // The picker is only added while the host is not finishing; otherwise the click
                // does nothing.
                if (!settingsScreen.isFinishing()) {
                    // Custom mode without presets, starting on stampColor with an alpha slider;
                    // updateStampColor is the method here that takes a picked colour.
                    ColorPickerDialog selectColorFragment = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setColor(stampColor).setShowAlphaSlider(true).create();
                    settingsScreen.getFragmentManager().beginTransaction();
                    settingsScreen.getSupportFragmentManager().beginTransaction().add(selectColorFragment, null).commit();
                    return;
                }
                return;
            case R.id.llStampPosition :
                AnalyticsTracker.logClick();
                intent = new Intent(this.activity, Stamp_Position_Screen.class);
                intent.putExtra("AdjustStampType", 2);
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    /**
     * Finds each option view, registers this fragment as listener and fills the rows from
     * preferences and the location field. It must run after onCreateView has loaded those fields.
     */
    private void bindViews(View view) {
        stampSwitch = view.findViewById(R.id.switchStamp);
        // The listener is attached before setChecked. Restoring a true stampEnabled therefore
        // calls onCheckedChanged, which saves LocationStampEnabled again and may request a
        // location.
        stampSwitch.setOnCheckedChangeListener(this);
        stampSwitch.setChecked(this.stampEnabled);
        dateFormatLabel = view.findViewById(R.id.txtDateFormatLabel);
        // The switch and label get their GPS strings here, not from the layout.
        stampSwitch.setText(R.string.gps_stamp);
        dateFormatLabel.setText(R.string.gps_format);

        stampColorLayout = view.findViewById(R.id.llStampColor);
        stampColorLayout.setOnClickListener(this);
        selectedColorView = view.findViewById(R.id.imgSelectedColor);
        stampColor = PreferenceUtils.getInt(getActivity(), "LocationStampColor", Color.parseColor("#FF9800"));
        selectedColorView.setBackgroundColor(stampColor);

        view.findViewById(R.id.llDateFormat).setOnClickListener(this);
        dateFormatView = view.findViewById(R.id.txtDateFormat);
        // The date-format row and the font row both show the location text, so the font row shows
        // the stored typeface applied to it.
        dateFormatView.setText(this.location);

        fontSizeLayout = view.findViewById(R.id.llFontSize);
        fontSizeLayout.setOnClickListener(this);
        fontSizeLabel = view.findViewById(R.id.txtFontSize);
        fontSizeLabel.setText(String.valueOf(PreferenceUtils.getInt(getActivity(), "LocationFontSize", 14)));

        view.findViewById(R.id.llFontFormat).setOnClickListener(this);
        this.fontFormatView = view.findViewById(R.id.txtFontFormat);
        LocationUtils.applyFont(getActivity(), PreferenceUtils.getString(getActivity(), "LocationFontFormat", "OpenSans-Regular.ttf"), this.fontFormatView);
        this.fontFormatView.setText(this.location);

        this.getMoreFontButton = view.findViewById(R.id.imgGetMoreFont);
        this.getMoreFontButton.setOnClickListener(this);

        view.findViewById(R.id.llStampPosition).setOnClickListener(this);
    }

    /**
     * Builds the location dialog from preferences and starts a fix when current location is the
     * stored source. The choice is saved only when the dialog button's checks pass.
     */
    private void showLocationDialog() {
        View dialogView = LayoutInflater.from(this.activity).inflate(R.layout.setting_location, null);

        this.currentLocationView = dialogView.findViewById(R.id.txtCurrentLocation);
        RadioButton currentLocationRadio = dialogView.findViewById(R.id.rbCurrentLocation);
        CheckBox areaCheckBox = dialogView.findViewById(R.id.cbArea);
        CheckBox cityCheckBox = dialogView.findViewById(R.id.cbCity);
        CheckBox stateCheckBox = dialogView.findViewById(R.id.cbState);
        CheckBox countryCheckBox = dialogView.findViewById(R.id.cbCountry);
        RadioButton customLocationRadio = dialogView.findViewById(R.id.rbCustomLocation);
        EditText customLocationEdit = dialogView.findViewById(R.id.edtCustomLocation);
        this.progressBar = dialogView.findViewById(R.id.pLocation);
        boolean isCurrentLocationSelected = PreferenceUtils.getBoolean(this.activity, "CurrentLocationSelected", true);
        // The spinner is shown only if the tracker reports it can get a location. The request is
        // skipped when the host's gpsDisabled is set.
        if (isCurrentLocationSelected) {
            if (this.locationFetcher.canGetLocation()) {
                if (this.progressBar != null) {
                    this.progressBar.setVisibility(View.VISIBLE);
                }
            }
            if (!this.settingsScreen.gpsDisabled) {
                this.locationFetcher.requestLocation();
            }
        }
        // Reloaded from preferences so the checkboxes show what was last saved, not flags changed
        // by clicks in a dialog that was closed without saving.
        this.areaChecked = PreferenceUtils.getBoolean(this.activity, "AreaSelected", false);
        this.cityChecked = PreferenceUtils.getBoolean(this.activity, "CitySelected", true);
        this.stateChecked = PreferenceUtils.getBoolean(this.activity, "StateSelected", false);
        this.countryChecked = PreferenceUtils.getBoolean(this.activity, "CountrySelected", false);

        // Refresh the address preview whenever the selected parts change
        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StampLocationFragment.this.areaChecked = areaCheckBox.isChecked();
                StampLocationFragment.this.cityChecked = cityCheckBox.isChecked();
                StampLocationFragment.this.stateChecked = stateCheckBox.isChecked();
                StampLocationFragment.this.countryChecked = countryCheckBox.isChecked();
                // With no fix yet, the listener requests one, and onLocationReceived then runs the
                // lookup with the updated flags. Otherwise the stored coordinates are looked up
                // again at once.
                if (StampLocationFragment.this.latitude == 0.0d || StampLocationFragment.this.longitude == 0.0d) {
                    if (StampLocationFragment.this.locationFetcher.canGetLocation()) {
                        if (StampLocationFragment.this.progressBar != null) {
                            StampLocationFragment.this.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    StampLocationFragment.this.locationFetcher.requestLocation();
                } else {
                    new LocationLookupTask().execute(StampLocationFragment.this.latitude, StampLocationFragment.this.longitude);
                }
            }
        };
        areaCheckBox.setOnClickListener(clickListener);
        cityCheckBox.setOnClickListener(clickListener);
        stateCheckBox.setOnClickListener(clickListener);
        countryCheckBox.setOnClickListener(clickListener);
        // Selecting the current-location radio also refreshes the preview. The custom radio has no
        // listener.
        currentLocationRadio.setOnClickListener(clickListener);

        if (PreferenceUtils.contains(this.activity, "CurrentLocation")) {
            this.currentLocationView.setText(PreferenceUtils.getString(this.activity, "CurrentLocation", ""));
        }

        if (PreferenceUtils.contains(this.activity, "CustomLocation")) {
            customLocationEdit.setText(PreferenceUtils.getString(this.activity, "CustomLocation", ""));
            // Puts the cursor after the restored custom text.
            customLocationEdit.setSelection(customLocationEdit.getText().length());
        }

        // setChecked does not trigger OnClickListener, so restoring these states starts no lookup.
        areaCheckBox.setChecked(this.areaChecked);
        cityCheckBox.setChecked(this.cityChecked);
        stateCheckBox.setChecked(this.stateChecked);
        countryCheckBox.setChecked(this.countryChecked);
        if (isCurrentLocationSelected) {
            currentLocationRadio.setChecked(true);
            customLocationRadio.setChecked(false);
        } else {
            currentLocationRadio.setChecked(false);
            customLocationRadio.setChecked(true);
        }

        // The dialog only closes through dialog.dismiss in this listener, so each validation
        // failure returns and leaves it open.
        DialogUtils.showDialog(this.activity, dialogView, R.string.select_gps_format, -1, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String newLocation = "";
                // The part choices are saved before validation, so they are kept even when an
                // error keeps the dialog open.
                PreferenceUtils.putBoolean(StampLocationFragment.this.activity, "AreaSelected", areaCheckBox.isChecked());
                PreferenceUtils.putBoolean(StampLocationFragment.this.activity, "CitySelected", cityCheckBox.isChecked());
                PreferenceUtils.putBoolean(StampLocationFragment.this.activity, "StateSelected", stateCheckBox.isChecked());
                PreferenceUtils.putBoolean(StampLocationFragment.this.activity, "CountrySelected", countryCheckBox.isChecked());
                if (currentLocationRadio.isChecked()) {
                    if (StampLocationFragment.this.currentLocationView.getText() != null) {
                        newLocation = StampLocationFragment.this.currentLocationView.getText().toString();
                    }
                    // Current location needs non-empty preview text. If no address has arrived
                    // yet, a toast appears and nothing else is saved.
                    if (TextUtils.isEmpty(newLocation)) {
                        Toast.makeText(StampLocationFragment.this.activity, R.string.current_location_not_found, Toast.LENGTH_LONG).show();
                        return;
                    }
                    dialog.dismiss();
                    // This flag decides which key, CurrentLocation or CustomLocation, onCreateView
                    // reads back into location.
                    PreferenceUtils.putBoolean(StampLocationFragment.this.activity, "CurrentLocationSelected", true);
                    StampLocationFragment.this.dateFormatView.setText(newLocation);
                    StampLocationFragment.this.fontFormatView.setText(newLocation);
                    StampLocationFragment.this.location = newLocation;
                    PreferenceUtils.putString(StampLocationFragment.this.activity, "CurrentLocation", StampLocationFragment.this.location);
                    return;
                }
                if (customLocationEdit.getText() != null) {
                    newLocation = customLocationEdit.getText().toString();
                }
                // An empty custom entry sets an error on the field and leaves the stored location
                // as it was.
                if (TextUtils.isEmpty(newLocation)) {
                    customLocationEdit.setError(StampLocationFragment.this.getString(R.string.please_enter_location));
                    return;
                }
                dialog.dismiss();
                PreferenceUtils.putBoolean(StampLocationFragment.this.activity, "CurrentLocationSelected", false);
                StampLocationFragment.this.dateFormatView.setText(newLocation);
                StampLocationFragment.this.fontFormatView.setText(newLocation);
                StampLocationFragment.this.location = newLocation;
                // Only CustomLocation is written, so CurrentLocation keeps its last address for
                // when the user switches back.
                PreferenceUtils.putString(StampLocationFragment.this.activity, "CustomLocation", StampLocationFragment.this.location);
            }
        });
    }

    /**
     * Nothing goes into the bundle; onCreateView rebuilds every field from preferences.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Loads every setting before bindViews, which reads location, stampEnabled and the
        // tracker.
        View view = inflater.inflate(R.layout.setting_date_time, container, false);
        if (getActivity() instanceof Stamp_Setting_Screen) {
            this.settingsScreen = (Stamp_Setting_Screen) getActivity();
        }
        if (getActivity() != null) {
            this.activity = getActivity();
        }
        // Defaults to true, so on a first run the text comes from CurrentLocation and stays empty
        // until a lookup fills it.
        if (PreferenceUtils.getBoolean(this.activity, "CurrentLocationSelected", true)) {
            this.location = PreferenceUtils.getString(this.activity, "CurrentLocation", "");
        } else {
            this.location = PreferenceUtils.getString(this.activity, "CustomLocation", "");
        }
        this.stampEnabled = PreferenceUtils.getBoolean(this.activity, "LocationStampEnabled", false);
        this.areaChecked = PreferenceUtils.getBoolean(this.activity, "AreaSelected", false);
        this.cityChecked = PreferenceUtils.getBoolean(this.activity, "CitySelected", true);
        this.stateChecked = PreferenceUtils.getBoolean(getActivity(), "StateSelected", false);
        this.countryChecked = PreferenceUtils.getBoolean(getActivity(), "CountrySelected", false);
        // Created before bindViews, so onCheckedChanged already has a tracker when the switch is
        // restored.
        this.locationFetcher = new LocationTracker(getActivity(), this);
        bindViews(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the same two fields as the Activity overload, so either callback is enough for
        // settingsScreen and activity.
        if (context instanceof Stamp_Setting_Screen) {
            this.settingsScreen = (Stamp_Setting_Screen) context;
        }
        if (context != null) {
            this.activity = (Activity) context;
        }
    }

    /**
     * Saves the chosen font and applies it to the font row straight away. The cast needs the
     * dialog to pass the font name as a String.
     */
    FontFormatListener fontFormatListener = new FontFormatListener() {
        @Override
        public void onFormatSelected(int position, Object fontName) {
            String font = (String) fontName;
            PreferenceUtils.putString(StampLocationFragment.this.activity, "LocationFontFormat", font);
            LocationUtils.applyFont(StampLocationFragment.this.activity, font, StampLocationFragment.this.fontFormatView);
        }
    };
    /**
     * Saves the size and shows it in the size row at once.
     */
    FontSizeListener fontSizeListener = new FontSizeListener() {
        @Override
        public void onSizeSelected(int position, int fontSize) {
            PreferenceUtils.putInt(StampLocationFragment.this.activity, "LocationFontSize", fontSize);
            StampLocationFragment.this.fontSizeLabel.setText(String.valueOf(fontSize));
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Stamp_Setting_Screen) {
            this.settingsScreen = (Stamp_Setting_Screen) activity;
        }
        if (activity != null) {
            this.activity = activity;
        }
    }

    /**
     * colorPickerTag is not used. stampColor, which the picker opens with next, takes the colour.
     * The swatch view is looked up from getView() when bindViews has not yet assigned it; if
     * neither is available, the swatch is not changed.
     */
    public void updateStampColor(int colorPickerTag, int color) {
        this.stampColor = color;
        if (this.selectedColorView == null && getView() != null) {
            this.selectedColorView = getView().findViewById(R.id.imgSelectedColor);
        }
        if (this.selectedColorView != null) {
            this.selectedColorView.setBackgroundColor(color);
        }
    }

    /**
     * Creates the tracker on demand so a refresh works even before onCreateView has run.
     */
    public void refreshLocation() {
        if (this.locationFetcher == null) {
            this.locationFetcher = new LocationTracker(this.activity, this);
        }
        this.locationFetcher.requestLocation();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PreferenceUtils.putBoolean(getActivity(), "LocationStampEnabled", isChecked);
        if (!this.settingsScreen.gpsDisabled && isChecked && this.locationFetcher != null) {
            if (PreferenceUtils.getBoolean(getActivity(), "CurrentLocationSelected", true)) {
                this.locationFetcher.requestLocation();
            }
        }
    }

    @Override
    public void onClick(View v) {
        onOptionClick(v);
    }

    /**
     * The tracker made in onCreateView stops with its view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.locationFetcher != null) {
            this.locationFetcher.stopLocationUpdates();
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
            new LocationLookupTask().execute(this.latitude, this.longitude);
        }
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns latitude and longitude into an address in the background, reading the part flags when
     * it runs, and gives the result to onPostExecute on the main thread.
     */
    public class LocationLookupTask extends AsyncTask<Double, Void, String> {
        @Override
        public String doInBackground(Double... params) {
            // Returns null when the activity is gone or no network is available. onPostExecute
            // shows the internet toast for any null result.
            if (StampLocationFragment.this.activity != null) {
                if (LocationUtils.isNetworkAvailable(StampLocationFragment.this.activity)) {
                    return LocationUtils.getAddress(StampLocationFragment.this.activity, params[0], params[1], StampLocationFragment.this.areaChecked, StampLocationFragment.this.cityChecked, StampLocationFragment.this.stateChecked, StampLocationFragment.this.countryChecked);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String address) {
            super.onPostExecute(address);
            if (StampLocationFragment.this.progressBar != null) {
                StampLocationFragment.this.progressBar.setVisibility(View.GONE);
            }
            if (address != null) {
                // With the dialog open only its preview is updated; otherwise a missing location is filled in
                if (StampLocationFragment.this.currentLocationView != null && StampLocationFragment.this.currentLocationView.isAttachedToWindow()) {
                    StampLocationFragment.this.currentLocationView.setText(address);
                } else if (TextUtils.isEmpty(StampLocationFragment.this.location)) {
                    StampLocationFragment.this.location = address;
                    PreferenceUtils.putString(StampLocationFragment.this.activity, "CurrentLocation", StampLocationFragment.this.location);
                    // The null checks cover a result that arrives before bindViews has set these
                    // views; the stored value is still saved.
                    if (!(StampLocationFragment.this.dateFormatView == null || StampLocationFragment.this.fontFormatView == null)) {
                        StampLocationFragment.this.dateFormatView.setText(address);
                        StampLocationFragment.this.fontFormatView.setText(address);
                    }
                }
            } else if (StampLocationFragment.this.activity != null) {
                Toast.makeText(StampLocationFragment.this.activity, "Please connect to internet to update your location", Toast.LENGTH_LONG).show();
            }
        }
    }
}
