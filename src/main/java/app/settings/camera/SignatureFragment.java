/*
 * Edits the signature stamp: an enable switch, the signature text, font, size, colour, position,
 * and an optional logo. Values are read from PreferenceUtils when the views are built and written
 * back on each change. Text, font, size, colour and position work as in the date/time screen,
 * through handleClick and the two listener fields, but the text is edited in an input dialog. The
 * logo follows its own path. A tap on the logo row, or checking the logo box while no logo is
 * stored, calls pickLogoImage. onActivityResult then decodes the picked image with Glide, stores
 * the bitmap under tag_logo, shows it and checks the box.
 */
package app.settings.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import listeners.FontFormatListener;
import listeners.FontSizeListener;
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

public class SignatureFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    SwitchCompat stampSwitch;
    TextView label;
    public int selectedOption = 0;
    TextView fontFormatView, fontSizeView;
    LinearLayout stampColorLayout;
    ImageView colorPreview;
    int stampColor;
    TextView signatureTextView;
    ImageView getMoreFontButton;
    Stamp_Setting_Screen settingsScreen;
    String signatureText;
    CheckBox addLogoCheckBox;
    ImageView logoImage;
    LinearLayout logoLayout;
    LinearLayout fontSizeLayout;

    /**
     * Receives the font file name chosen in FontDialog, saves it under SignatureFontFormat and
     * restyles the signature preview.
     */
    FontFormatListener fontFormatListener = new FontFormatListener() {
        @Override
        public void onFormatSelected(int selectedOption, Object fontName) {
            String fontname = (String) fontName;
            PreferenceUtils.putString(settingsScreen, "SignatureFontFormat", fontname);
            LocationUtils.applyFont(settingsScreen, fontname, fontFormatView);
        }
    };

    /**
     * Saves the picked size under SignatureFontSize and shows it as plain digits. The first
     * argument is ignored.
     */
    FontSizeListener fontSizeListener = new FontSizeListener() {

        @Override
        public void onSizeSelected(int fontsizeNumber, int size) {
            PreferenceUtils.putInt(settingsScreen, "SignatureFontSize", size);
            fontSizeView.setText(String.valueOf(size));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.setting_sign, container, false);
        if (getActivity() instanceof Stamp_Setting_Screen) {
            settingsScreen = (Stamp_Setting_Screen) getActivity();
        }
        // The text is read before initViews, which puts it into both signatureTextView and
        // fontFormatView. It defaults to "Signature".
        signatureText = PreferenceUtils.getString(getActivity(), "SignatureStampText", "Signature");
        initViews(rootView);
        return rootView;
    }

    private void handleClick(View v) {
        // The host is looked up again on each click, so the dialog and intents use whichever
        // activity the fragment is currently attached to.
        if (getActivity() instanceof Stamp_Setting_Screen) {
            settingsScreen = (Stamp_Setting_Screen) getActivity();
        }
        switch (v.getId()) {
            case R.id.imgGetMoreFont:
                startActivity(new Intent(settingsScreen, Add_Font_Screen.class));
                AnalyticsTracker.trackScreenOpen(settingsScreen);
                break;

            // This row edits the signature text rather than a date format. It reuses the date/time
            // row ids from the shared layout.
            case R.id.llDateFormat:
                AnalyticsTracker.logClick();
                View viewInflated = LayoutInflater.from(settingsScreen).inflate(R.layout.sign_view_item, (ViewGroup) null, false);
                final EditText input = viewInflated.findViewById(R.id.edtSignature);

                input.setText(PreferenceUtils.getString(settingsScreen, "SignatureStampText", "Signature"));
                // The input starts with the saved text and the cursor placed after its last
                // character.
                input.setSelection(input.getText().length());


                DialogUtils.showDialog(settingsScreen, viewInflated, R.string.enter_signature, -1, -1, (dialog, which) -> {
                    String signature = input.getText().toString();
                    // Empty text only sets an error on the field. dismiss and the save run only
                    // for non-empty text.
                    if (TextUtils.isEmpty(signature)) {
                        input.setError(getString(R.string.please_enter_sgnature));
                    } else {
                        dialog.dismiss();
                        PreferenceUtils.putString(settingsScreen, "SignatureStampText", signature);
                        signatureTextView.setText(signature);
                        // Both text views are updated, so the font preview shows the new signature
                        // straight away.
                        fontFormatView.setText(signature);
                    }
                });

                break;

            case R.id.llFontFormat:
                AnalyticsTracker.logClick();
                // The font dialog previews the stored signature text in the stored font file, or
                // OpenSans-Regular.ttf by default.
                new FontDialog(settingsScreen, PreferenceUtils.getString(settingsScreen, "SignatureStampText", "Signature"), PreferenceUtils.getString(settingsScreen, "SignatureFontFormat", "OpenSans-Regular.ttf"), fontFormatListener).show();
                break;

            case R.id.llFontSize:
                AnalyticsTracker.logClick();
                new FontSizeDialog(settingsScreen, fontSizeListener, PreferenceUtils.getInt(settingsScreen, "SignatureFontSize", 14)).show();
                break;

            case R.id.llStampColor:
                AnalyticsTracker.logClick();
                if (!settingsScreen.isFinishing()) {
                    // The picker opens on stampColor, so it shows the last colour chosen, with
                    // alpha editable and no presets. The fragment does not store the result.
                    ColorPickerDialog colorPicker = ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                            .setAllowPresets(false)
                            .setColor(stampColor)
                            .setShowAlphaSlider(true)
                            .create();
                    settingsScreen.getFragmentManager().beginTransaction();
                    settingsScreen.getSupportFragmentManager().beginTransaction().add(colorPicker, null).commit();
                }
                break;

            case R.id.llStampPosition:
                AnalyticsTracker.logClick();
                Intent intent = new Intent(settingsScreen, Stamp_Position_Screen.class);
                // Type 1 marks the signature stamp for the position screen; the date/time screen
                // sends 0.
                intent.putExtra("AdjustStampType", 1);
                startActivity(intent);
                break;

        }
    }


    private void initViews(View rootView) {
        stampSwitch = rootView.findViewById(R.id.switchStamp);
        stampSwitch.setOnCheckedChangeListener(this);
        // The listener is set before setChecked, so a stored value (default false) that differs
        // from the layout's state is written back once.
        stampSwitch.setChecked(PreferenceUtils.getBoolean(getActivity(), "SignatureStampEnabled", false));

        label = rootView.findViewById(R.id.txtDateFormatLabel);

        stampSwitch.setText(R.string.signature_stamp);
        label.setText(R.string.signature);

        stampColorLayout = rootView.findViewById(R.id.llStampColor);
        stampColorLayout.setOnClickListener(this);

        colorPreview = rootView.findViewById(R.id.imgSelectedColor);
        // If no colour is stored under SignatureStampColor, the preview uses the parsed orange hex
        // default.
        stampColor = PreferenceUtils.getInt(getActivity(), "SignatureStampColor", Color.parseColor("#FF9800"));
        colorPreview.setBackgroundColor(stampColor);
        signatureTextView = rootView.findViewById(R.id.txtDateFormat);
        signatureTextView.setText(signatureText);
        rootView.findViewById(R.id.llDateFormat).setOnClickListener(this);

        fontSizeLayout = rootView.findViewById(R.id.llFontSize);
        fontSizeLayout.setOnClickListener(this);
        fontSizeView = rootView.findViewById(R.id.txtFontSize);
        fontSizeView.setText(String.valueOf(PreferenceUtils.getInt(getActivity(), "SignatureFontSize", 14)));

        rootView.findViewById(R.id.llFontFormat).setOnClickListener(this);
        fontFormatView = rootView.findViewById(R.id.txtFontFormat);
        LocationUtils.applyFont(getActivity(), PreferenceUtils.getString(getActivity(), "SignatureFontFormat", "OpenSans-Regular.ttf"), fontFormatView);
        fontFormatView.setText(signatureText);
        getMoreFontButton = rootView.findViewById(R.id.imgGetMoreFont);
        getMoreFontButton.setOnClickListener(this);
        rootView.findViewById(R.id.llStampPosition).setOnClickListener(this);

        logoLayout = rootView.findViewById(R.id.llLogo);
        logoLayout.setOnClickListener(this);
        logoImage = rootView.findViewById(R.id.ivLogo);
        // The logo preview is only replaced when a bitmap is stored under tag_logo; otherwise the
        // layout's own image stays.
        if (PreferenceUtils.getBitmap(getActivity(), "tag_logo") != null)
            logoImage.setImageBitmap(PreferenceUtils.getBitmap(getActivity(), "tag_logo"));

        addLogoCheckBox = rootView.findViewById(R.id.cbAddLogo);
        // The box is checked before its listener is attached, so restoring a stored true state
        // does not open the image picker.
        addLogoCheckBox.setChecked(PreferenceUtils.getBoolean(getActivity(), "tag_add_logo", false));
        addLogoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved as soon as it changes, before any image is picked, so
                // cancelling the picker leaves tag_add_logo true with no logo stored.
                PreferenceUtils.putBoolean(getActivity(), "tag_add_logo", isChecked);
                // The picker opens only when the box becomes checked and no logo bitmap exists
                // yet.
                if (PreferenceUtils.getBitmap(getActivity(), "tag_logo") == null && isChecked)
                    pickLogoImage();

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
    }


    /**
     * The preview and stampColor, which the picker opens with next, change here; the stored colour
     * is untouched. If the view cannot be found, the preview is not changed.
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
        PreferenceUtils.putBoolean(getActivity(), "SignatureStampEnabled", isChecked);
    }

    @Override
    public void onClick(View v) {
        // The logo row is handled here instead of in handleClick, so tapping it always opens the
        // picker, even when a logo is already stored.
        if (v.getId() == R.id.llLogo)
            pickLogoImage();
        else
            handleClick(v);
    }

    /**
     * Request code that onActivityResult matches against to recognise the logo pick.
     */
    private static final int REQ_PICK_LOGO = 1;

    public void pickLogoImage() {
        // Content request for any image type, wrapped in a chooser titled "Select Image" with an
        // empty list of extra initial intents.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooserIntent = Intent.createChooser(photoPickerIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{});
        startActivityForResult(chooserIntent, REQ_PICK_LOGO);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        getActivity();
        // Only a successful result for REQ_PICK_LOGO that carries a content Uri is handled;
        // anything else is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_PICK_LOGO) {
            if (data != null && data.getData() != null) {
                Uri pickedImage = data.getData();
                Glide.with(getActivity()).asBitmap().load(pickedImage)
                        .listener(new RequestListener<Bitmap>() {

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure in its default
                                // way. Nothing is stored, and the checkbox is left as it is.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // The bitmap is stored before the box is checked. When the
                                // checkbox listener then runs, it finds tag_logo present and does
                                // not open the picker again.
                                PreferenceUtils.putBitmap(getActivity(), "tag_logo", resource);
                                addLogoCheckBox.setChecked(true);
                                // Returning false lets Glide still put the bitmap into logoImage,
                                // so the preview matches what was stored.
                                return false;
                            }
                        }).into(logoImage);
            }
        }
    }
}
