/*
 * Shows and edits the date/time stamp settings. It reads its starting values from PreferenceUtils
 * and writes each change straight back under keys that begin with "Time". onCreateView formats the
 * current time with the stored pattern, then initViews binds the views and sends clicks on the
 * setting rows to handleClick, which opens one dialog or screen per row. Results come back through
 * three callbacks: the fragment itself gets the chosen date pattern from FontNameDialog,
 * fontFormatListener gets the font file from FontDialog, and fontSizeListener gets the size from
 * FontSizeDialog. Colour picks reach the fragment through updateColorPreview.
 */
package app.settings.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import listeners.FontFormatListener;
import listeners.FontSizeListener;
import beldalor.claptofindphone.R;
import beldalor.claptofindphone.activities.Add_Font_Screen;
import beldalor.claptofindphone.activities.Stamp_Position_Screen;
import beldalor.claptofindphone.activities.Stamp_Setting_Screen;
import beldalor.claptofindphone.skyline.AnalyticsTracker;
import beldalor.claptofindphone.utils.DateFormatUtils;
import beldalor.claptofindphone.utils.LocationUtils;
import beldalor.claptofindphone.utils.PreferenceUtils;
import beldalor.claptofindphone.view.FontDialog;
import beldalor.claptofindphone.view.FontNameDialog;
import beldalor.claptofindphone.view.FontSizeDialog;

public class DateTimeFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, FontFormatListener {

    SwitchCompat stampSwitch;
    TextView label, dateFormatView;
    TextView fontFormatView, fontSizeView;
    LinearLayout stampColorLayout;
    public ImageView colorPreview;
    /**
     * Colour the picker opens with. It starts from the stored TimeStampColor and then follows
     * updateColorPreview.
     */
    int stampColor;
    LinearLayout stampPositionLayout;
    LinearLayout fontFormatLayout;
    LinearLayout fontSizeLayout;
    String dateFormatText;
    ImageView getMoreFontButton;
    /**
     * Host activity, used as the Context for dialogs, intents and preference writes. It is set
     * only when the host is a Stamp_Setting_Screen.
     */
    Stamp_Setting_Screen settingsScreen;

    /**
     * Receives the font file name picked in FontDialog. It saves the name under TimeFontFormat and
     * restyles the preview text. The cast means a non-String value throws ClassCastException.
     */
    FontFormatListener fontFormatListener = new FontFormatListener() {
        @Override
        public void onFormatSelected(int selectedOption, Object fontName) {
            String fontname = (String) fontName;
            PreferenceUtils.putString(settingsScreen, "TimeFontFormat", fontname);
            LocationUtils.applyFont(settingsScreen, fontname, fontFormatView);
        }
    };

    /**
     * Receives the size from FontSizeDialog, saves it under TimeFontSize and shows it as plain
     * digits. The first argument is ignored.
     */
    FontSizeListener fontSizeListener = new FontSizeListener() {

        @Override
        public void onSizeSelected(int fontsizeNumber, int size) {
            PreferenceUtils.putInt(settingsScreen, "TimeFontSize", size);
            fontSizeView.setText(String.valueOf(size));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.setting_date_time, container, false);
        if (getActivity() instanceof Stamp_Setting_Screen) {
            settingsScreen = (Stamp_Setting_Screen) getActivity();
        }
        // This must run before initViews, because initViews puts this formatted text into both
        // dateFormatView and fontFormatView.
        dateFormatText = DateFormatUtils.formatCurrentTime(PreferenceUtils.getString(getActivity(), "TimeFormat", "MMM dd,yyyy hh:mm:ss a"));
        initViews(rootView);
        return rootView;
    }

    private void handleClick(View v) {
        // The host is looked up again on each click, so dialogs and intents use whichever activity
        // the fragment is currently attached to.
        if (getActivity() instanceof Stamp_Setting_Screen) {
            settingsScreen = (Stamp_Setting_Screen) getActivity();
        }
        switch (v.getId()) {
            case R.id.imgGetMoreFont:
                startActivity(new Intent(settingsScreen, Add_Font_Screen.class));
                AnalyticsTracker.trackScreenOpen(settingsScreen);
                break;

            case R.id.llDateFormat:
                AnalyticsTracker.logClick();
                DateFormatUtils dateFormatUtils = new DateFormatUtils();
                // The fragment passes itself as the listener, so the chosen entry comes back in
                // onFormatSelected below.
                new FontNameDialog(settingsScreen, dateFormatUtils.getDateFormats(), this).show();
                break;

            case R.id.llFontFormat:
                AnalyticsTracker.logClick();
                // The font dialog previews the current time in the stored pattern, using the
                // stored font file or OpenSans-Regular.ttf by default.
                new FontDialog(settingsScreen, DateFormatUtils.formatCurrentTime(PreferenceUtils.getString(settingsScreen, "TimeFormat", "MMM dd,yyyy hh:mm:ss a")), PreferenceUtils.getString(settingsScreen, "TimeFontFormat", "OpenSans-Regular.ttf"), fontFormatListener).show();
                break;

            case R.id.llFontSize:
                AnalyticsTracker.logClick();
                new FontSizeDialog(settingsScreen, fontSizeListener, PreferenceUtils.getInt(settingsScreen, "TimeFontSize", 14)).show();
                break;

            case R.id.llStampColor:
                AnalyticsTracker.logClick();
                // The picker is only added while the host is not finishing, so no fragment
                // transaction is committed on a closing activity.
                if (!settingsScreen.isFinishing()) {
                    // The picker opens on stampColor, so reopening it shows the last colour
                    // picked, with alpha editable and no presets.
                    ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setColor(stampColor).setShowAlphaSlider(true).create();
                    settingsScreen.getSupportFragmentManager().beginTransaction().add(colorPicker, null).commit();
                }
                break;

            case R.id.llStampPosition:
                AnalyticsTracker.logClick();
                Intent intent = new Intent(settingsScreen, Stamp_Position_Screen.class);
                // Type 0 marks the date/time stamp for the position screen; SignatureFragment
                // sends 1.
                intent.putExtra("AdjustStampType", 0);
                startActivity(intent);
                break;

        }
    }

    private void initViews(View rootView) {
        stampSwitch = rootView.findViewById(R.id.switchStamp);
        // The listener is attached before setChecked. If the stored value (default true) differs
        // from the layout's initial state, onCheckedChanged fires and writes that same value back.
        stampSwitch.setOnCheckedChangeListener(this);
        stampSwitch.setChecked(PreferenceUtils.getBoolean(getActivity(), "TimeStampEnabled", true));
        label = rootView.findViewById(R.id.txtDateFormatLabel);

        stampSwitch.setText(R.string.date_time_stamp);
        label.setText(R.string.date_format);

        stampColorLayout = rootView.findViewById(R.id.llStampColor);
        stampColorLayout.setOnClickListener(this);

        colorPreview = rootView.findViewById(R.id.imgSelectedColor);
        // If no colour has been stored yet, the preview falls back to the parsed orange hex
        // default.
        stampColor = PreferenceUtils.getInt(getActivity(), "TimeStampColor", Color.parseColor("#FF9800"));
        colorPreview.setBackgroundColor(stampColor);

        stampPositionLayout = rootView.findViewById(R.id.llStampPosition);
        stampPositionLayout.setOnClickListener(this);

        rootView.findViewById(R.id.llDateFormat).setOnClickListener(this);
        dateFormatView = rootView.findViewById(R.id.txtDateFormat);
        dateFormatView.setText(dateFormatText);
        fontSizeLayout = rootView.findViewById(R.id.llFontSize);
        fontSizeLayout.setOnClickListener(this);
        fontSizeView = rootView.findViewById(R.id.txtFontSize);
        fontSizeView.setText(String.valueOf(PreferenceUtils.getInt(getActivity(), "TimeFontSize", 14)));
        fontFormatLayout = rootView.findViewById(R.id.llFontFormat);
        fontFormatLayout.setOnClickListener(this);
        fontFormatView = rootView.findViewById(R.id.txtFontFormat);
        // fontFormatView acts as a font preview: it gets the stored typeface and the formatted
        // current time rather than the font's name.
        LocationUtils.applyFont(getActivity(), PreferenceUtils.getString(getActivity(), "TimeFontFormat", "OpenSans-Regular.ttf"), fontFormatView);
        fontFormatView.setText(dateFormatText);
        getMoreFontButton = rootView.findViewById(R.id.imgGetMoreFont);
        getMoreFontButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public void onFormatSelected(int selectedOption, Object dateFormat) {

        // Receives the entry chosen in FontNameDialog. Only a String value made of exactly two
        // newline-separated parts is used, and anything else is ignored.
        if (dateFormat instanceof String) {
            String[] split = ((String) dateFormat).split("\n");
            // For example, "label\nMMM dd,yyyy hh:mm:ss a" splits into two parts, and the second
            // part, the pattern, is applied and stored.
            if (split.length == 2) {
                dateFormatView.setText(DateFormatUtils.formatCurrentTime(split[1]));
                // The font preview is refreshed as well, so it keeps showing the current time in
                // the newly chosen pattern.
                fontFormatView.setText(DateFormatUtils.formatCurrentTime(split[1]));
                PreferenceUtils.putString(settingsScreen, "TimeFormat", split[1]);
            }
        }
    }

    /**
     * The preview and stampColor, which the picker opens with next, change here; the stored colour
     * is left as it is. When colorPreview is still null it is looked up again, and if that also
     * fails the preview is not changed.
     */
    public void updateColorPreview(int dialogId, int color) {
        stampColor = color;
        if (colorPreview == null && getView() != null) {
            colorPreview = getView().findViewById(R.id.imgSelectedColor);
        }
        if (colorPreview != null) {
            colorPreview.setBackgroundColor(color);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every toggle, including one caused by the setChecked in initViews, is saved at once
        // under TimeStampEnabled.
        PreferenceUtils.putBoolean(getActivity(), "TimeStampEnabled", isChecked);
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // settingsScreen is set here, before onCreateView, so the dialog listeners already have a
        // Context.
        if (context instanceof Stamp_Setting_Screen) {
            settingsScreen = (Stamp_Setting_Screen) getActivity();
        }
    }

}
