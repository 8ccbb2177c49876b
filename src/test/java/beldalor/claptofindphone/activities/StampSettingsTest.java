/*
 * Exercises Stamp_Setting_Screen, a ViewPager whose four tab fragments hold the time, signature,
 * location and camera settings. Each test opens a tab with tab(), taps its rows, answers the
 * dialog that appears, and checks the stored preference and the tab's summary. tab() creates the
 * activity on first use and then reuses it. dialogList and latestAlert read the most recent
 * dialog, so they are called right after the tap that opens one. pickColor works the colour picker
 * library's dialog through its view and positive button.
 */
package beldalor.claptofindphone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.Screens;
import beldalor.claptofindphone.utils.DateFormatUtils;
import beldalor.claptofindphone.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class StampSettingsTest {
    private Application app;
    /**
     * Null until tab() or a test assigns it; JUnit makes a new test instance per test, so no
     * screen carries over.
     */
    private Stamp_Setting_Screen screen;

    @Before
    public void setUp() {
        app = Screens.host();
    }

    private View tab(int index) {
        // Keeps a screen the test set itself, which is how the recreation test makes tab() use the
        // recreated activity.
        screen = screen == null ? Robolectric.buildActivity(Stamp_Setting_Screen.class).setup().get() : screen;
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(index, false);
        // Switching without smooth scrolling and then idling lets the chosen fragment create its
        // view before getView is read.
        Screens.idle();
        // The array order must match the ViewPager's page order, since one index picks both the
        // page and the fragment.
        Fragment[] tabs = {screen.timeFragment, screen.signatureFragment, screen.locationFragment, screen.cameraFragment};
        return tabs[index].getView();
    }

    private static RecyclerView dialogList() {
        // All list dialogs share the rvDialog list, so this serves the format, font, size, ratio
        // and resolution pickers alike.
        return ShadowDialog.getLatestDialog().findViewById(R.id.rvDialog);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void pickColor(View row, int color) {
        row.findViewById(R.id.llStampColor).performClick();
        Screens.idle();
        ColorPickerDialog picker = null;
        // The picker is shown as a fragment, so it is found among the activity's fragments; if
        // several are present the last one wins.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ColorPickerDialog) {
                picker = (ColorPickerDialog) fragment;
            }
        }
        // Setting the colour on the picker view and pressing the positive button commits it; the
        // idle lets the tab store and show it.
        Dialog dialog = picker.getDialog();
        ((ColorPickerView) dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_picker_view)).setColor(color, true);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void dateTimeTabStoresEachChoice() {
        View view = tab(0);
        view.findViewById(R.id.switchStamp).performClick();
        // The switch starts on, so one click stores false.
        assertFalse(PreferenceUtils.getBoolean(app, "TimeStampEnabled", true));

        view.findViewById(R.id.llDateFormat).performClick();
        Screens.tapRow(dialogList(), 3);
        assertEquals("yyyy-MM-dd HH:mm:ss", PreferenceUtils.getString(app, "TimeFormat", null));
        // The summary shows the current time in the chosen format. The date part plus a space and
        // the 8 characters of HH:mm:ss adds 9, for example 10 + 9 = 19.
        assertEquals(DateFormatUtils.formatCurrentTime("yyyy-MM-dd").length() + 9, ((TextView) view.findViewById(R.id.txtDateFormat)).getText().length());

        view.findViewById(R.id.llFontFormat).performClick();
        Screens.tapRow(dialogList(), 6);
        assertEquals("Rye-Regular.ttf", PreferenceUtils.getString(app, "TimeFontFormat", null));

        view.findViewById(R.id.llFontSize).performClick();
        Screens.tapRow(dialogList(), 4);
        // The size rows tapped in these tests fit size = 8 + row: row 4 gives 12, row 10 gives 18
        // and row 0 gives 8.
        assertEquals(12, PreferenceUtils.getInt(app, "TimeFontSize", 0));
        assertEquals("12", ((TextView) view.findViewById(R.id.txtFontSize)).getText().toString());

        pickColor(view, Color.BLUE);
        assertEquals(Color.BLUE, PreferenceUtils.getInt(app, "TimeStampColor", 0));
        assertEquals(Color.BLUE, ((ColorDrawable) view.findViewById(R.id.imgSelectedColor).getBackground()).getColor());

        view.findViewById(R.id.llStampPosition).performClick();
        Intent position = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Stamp_Position_Screen.class.getName(), position.getComponent().getClassName());
        // The time tab asks the position screen for stamp type 0, the date stamp.
        assertEquals(0, position.getIntExtra("AdjustStampType", -1));
        view.findViewById(R.id.imgGetMoreFont).performClick();
        assertEquals(Add_Font_Screen.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signatureTabSwitchTextColourAndLogo() throws Exception {
        View view = tab(1);
        // The signature switch starts off, so two clicks store true and then false.
        view.findViewById(R.id.switchStamp).performClick();
        assertTrue(PreferenceUtils.getBoolean(app, "SignatureStampEnabled", false));
        view.findViewById(R.id.switchStamp).performClick();
        assertFalse(PreferenceUtils.getBoolean(app, "SignatureStampEnabled", true));

        // The signature tab reuses the llDateFormat row and txtDateFormat label for its text.
        view.findViewById(R.id.llDateFormat).performClick();
        AlertDialog dialog = latestAlert();
        EditText text = dialog.findViewById(R.id.edtSignature);
        text.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Empty text is refused: the positive button leaves the dialog open and sets an error on
        // the field, and only a non-empty text is stored and shown.
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.please_enter_sgnature), text.getError().toString());
        text.setText("Anna K.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Anna K.", PreferenceUtils.getString(app, "SignatureStampText", null));
        assertEquals("Anna K.", ((TextView) view.findViewById(R.id.txtDateFormat)).getText().toString());

        view.findViewById(R.id.llFontSize).performClick();
        Screens.tapRow(dialogList(), 10);
        assertEquals(18, PreferenceUtils.getInt(app, "SignatureFontSize", 0));

        pickColor(view, Color.MAGENTA);
        assertEquals(Color.MAGENTA, PreferenceUtils.getInt(app, "SignatureStampColor", 0));
        assertEquals(Color.MAGENTA, ((ColorDrawable) view.findViewById(R.id.imgSelectedColor).getBackground()).getColor());

        // A green image file is picked as the logo so its centre pixel can be recognised after
        // storing.
        File logo = Screens.savePhoto("logo.png.jpg", Color.GREEN, 1000L);
        view.findViewById(R.id.llLogo).performClick();
        Intent pick = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The chooser result is delivered straight to the signature fragment with request code 1.
        screen.signatureFragment.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        // Storing the bitmap under tag_logo also ticks the add-logo checkbox and stores
        // tag_add_logo as true.
        Screens.idleUntil(() -> PreferenceUtils.getBitmap(app, "tag_logo") != null);
        assertTrue(((CheckBox) view.findViewById(R.id.cbAddLogo)).isChecked());
        assertTrue(PreferenceUtils.getBoolean(app, "tag_add_logo", false));
        Bitmap stored = PreferenceUtils.getBitmap(app, "tag_logo");
        assertTrue(Screens.near(stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2), Color.GREEN));
    }

    @Test
    public void locationTabShowsTheChosenPartsOfTheCurrentPlaceAndStoresThem() {
        // GPS is on before the tab opens so the location dialog can receive the fix fed below.
        LocationManager manager = Screens.gpsOn();
        View view = tab(2);
        view.findViewById(R.id.llDateFormat).performClick();
        AlertDialog dialog = latestAlert();
        ((CheckBox) dialog.findViewById(R.id.cbCountry)).setChecked(true);
        Screens.fix(manager, 48.8860, 2.3430);
        TextView current = dialog.findViewById(R.id.txtCurrentLocation);
        Screens.idleUntil(() -> "Paris".contentEquals(current.getText()));
        // Each part's label reads whole on one line.
        for (int id : new int[]{R.id.cbArea, R.id.cbCity, R.id.cbState, R.id.cbCountry}) {
            assertEquals(1, ((CheckBox) dialog.findViewById(id)).getLineCount());
        }
        dialog.findViewById(R.id.cbCountry).performClick();
        dialog.findViewById(R.id.cbArea).performClick();
        // After unticking country and ticking area, the shown place becomes the area and the city
        // joined by a comma and a space.
        Screens.idleUntil(() -> "Montmartre, Paris".contentEquals(current.getText()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // Confirming stores the text, the area choice and the use of the current location, and the
        // tab shows the same text.
        assertEquals("Montmartre, Paris", PreferenceUtils.getString(app, "CurrentLocation", null));
        assertTrue(PreferenceUtils.getBoolean(app, "AreaSelected", false));
        assertTrue(PreferenceUtils.getBoolean(app, "CurrentLocationSelected", false));
        assertEquals("Montmartre, Paris", ((TextView) view.findViewById(R.id.txtDateFormat)).getText().toString());
    }

    @Test
    public void locationTabTakesACustomPlaceAndRefusesAnEmptyOne() {
        Screens.gpsOn();
        View view = tab(2);
        view.findViewById(R.id.llDateFormat).performClick();
        AlertDialog dialog = latestAlert();
        ((RadioButton) dialog.findViewById(R.id.rbCustomLocation)).setChecked(true);
        EditText custom = dialog.findViewById(R.id.edtCustomLocation);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the custom option chosen and the field empty, confirming keeps the dialog open with
        // an error. A filled field is stored, and the current-location flag is set false.
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.please_enter_location), custom.getError().toString());
        custom.setText("Harbour Street 4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Harbour Street 4", PreferenceUtils.getString(app, "CustomLocation", null));
        assertFalse(PreferenceUtils.getBoolean(app, "CurrentLocationSelected", true));

        view.findViewById(R.id.llFontFormat).performClick();
        Screens.tapRow(dialogList(), 4);
        // Font row 4 and size row 0 set the location tab's font and a size of 8.
        assertEquals("Pacifico-Regular.ttf", PreferenceUtils.getString(app, "LocationFontFormat", null));
        view.findViewById(R.id.llFontSize).performClick();
        Screens.tapRow(dialogList(), 0);
        assertEquals(8, PreferenceUtils.getInt(app, "LocationFontSize", 0));
        pickColor(view, Color.CYAN);
        assertEquals(Color.CYAN, PreferenceUtils.getInt(app, "LocationStampColor", 0));
        assertEquals(Color.CYAN, ((ColorDrawable) view.findViewById(R.id.imgSelectedColor).getBackground()).getColor());
    }

    @Test
    public void afterARecreationAPickedColourReachesTheShownTab() {
        ActivityController<Stamp_Setting_Screen> controller = Robolectric.buildActivity(Stamp_Setting_Screen.class).setup();
        screen = controller.get();
        tab(2);
        // Recreating replaces the activity and its fragments. screen is set to the new instance so
        // tab() and pickColor reach the recreated fragments, and the colour must land on the view
        // now shown.
        screen = controller.recreate().get();
        View view = tab(2);
        pickColor(view, Color.GREEN);
        assertEquals(Color.GREEN, PreferenceUtils.getInt(app, "LocationStampColor", 0));
        assertEquals(Color.GREEN, ((ColorDrawable) view.findViewById(R.id.imgSelectedColor).getBackground()).getColor());
    }

    @Test
    public void locationWithoutNetworkShowsTheToastAndKeepsTheStoredText() {
        PreferenceUtils.putString(app, "CurrentLocation", "Kreuzberg");
        LocationManager manager = Screens.gpsOn();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the fix leads only to the toast; the dialog and the stored
        // CurrentLocation keep the preset text.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        View view = tab(2);
        view.findViewById(R.id.llDateFormat).performClick();
        Screens.fix(manager, 35.66, 139.70);
        Screens.idleUntil(() -> "Please connect to internet to update your location".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Kreuzberg", ((TextView) latestAlert().findViewById(R.id.txtCurrentLocation)).getText().toString());
        assertEquals("Kreuzberg", PreferenceUtils.getString(app, "CurrentLocation", null));
    }

    @Test
    public void cameraTabListsWhatTheCameraOfferedAndStoresTheChoice() {
        // The camera screen is opened first because the tab lists what it stored under
        // support_resolutions; the wait ends once that key exists.
        Camera_Main_Screen camera = Robolectric.buildActivity(Camera_Main_Screen.class).setup().get();
        Screens.idleUntil(() -> PreferenceUtils.contains(app, "support_resolutions"));
        // A stored stamp position, used to show that choosing another aspect ratio clears it.
        PreferenceUtils.putInt(app, "TimeStampXPosition", 10);
        View view = tab(3);
        // Before any choice the tab shows 3:4 at 1200x1600.
        assertEquals("3:4", ((TextView) view.findViewById(R.id.tvAspectRatio)).getText().toString());
        assertEquals("1200x1600", ((TextView) view.findViewById(R.id.tvResolutions)).getText().toString());

        view.findViewById(R.id.llAspectRatio).performClick();
        RecyclerView ratios = dialogList();
        // Three ratios are offered; row 1 is 9:16, stored with 1080 by 1920 as its resolution.
        assertEquals(3, ratios.getAdapter().getItemCount());
        Screens.tapRow(ratios, 1);
        assertEquals(AspectRatio.of(9, 16), PreferenceUtils.getObject(app, "selected_asect_ratio", AspectRatio.class));
        assertEquals(new Size(1080, 1920), PreferenceUtils.getObject(app, "selected_resolutions", Size.class));
        assertFalse(PreferenceUtils.contains(app, "TimeStampXPosition"));

        view.findViewById(R.id.llResolution).performClick();
        RecyclerView sizes = dialogList();
        // For 9:16 two resolutions are listed; row 1 stores and shows 720 by 1280.
        assertEquals(2, sizes.getAdapter().getItemCount());
        Screens.tapRow(sizes, 1);
        assertEquals(new Size(720, 1280), PreferenceUtils.getObject(app, "selected_resolutions", Size.class));
        assertEquals("720x1280", ((TextView) view.findViewById(R.id.tvResolutions)).getText().toString());

        view.findViewById(R.id.switchEnableCaptureWithVolumeDown).performClick();
        // The volume switch starts on and the hide-stamps box off, so one click flips each stored
        // value.
        assertFalse(PreferenceUtils.getBoolean(app, "capture_with_volume_down", true));
        view.findViewById(R.id.cbHideStamps).performClick();
        assertTrue(PreferenceUtils.getBoolean(app, "hide_stamp_while_capture", false));
    }
}
