/*
 * Shows a live camera preview with draggable date/time, signature, location and logo overlays, and
 * saves where the user leaves each overlay. onCreate picks the horizontal or vertical view for
 * each text stamp from its saved orientation. Once the camera opens, the listener records the
 * preview size and the four update methods read preferences to style and place each overlay in a
 * posted runnable. The touch listener then clamps drags to the preview and writes the new position
 * back under the same keys the update methods read. The rotate menu item flips the selected
 * stamp's orientation, forgets its saved position and calls its update method again.
 */
package beldalor.claptofindphone.activities;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import gps.LocationTracker;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Size;
import com.otaliastudios.cameraview.SizeSelector;

import java.util.ArrayList;
import java.util.List;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.utils.DateFormatUtils;
import beldalor.claptofindphone.utils.LocationUtils;
import beldalor.claptofindphone.utils.PreferenceUtils;

import listeners.LocationCallback;

/**
 * onClick and onLocationReceived are empty here, and live location goes through an anonymous
 * callback built in updateLocationStamp.
 */
public class Stamp_Position_Screen extends AppCompatActivity implements LocationCallback, View.OnDragListener, View.OnClickListener {
    com.otaliastudios.cameraview.CameraView cameraView;
    TextView dateStamp;
    TextView signatureStamp;
    TextView movingStamp;
    TextView locationStamp;
    ImageView logoView;
    /**
     * Orientation 0 selects the txt...Stamp view and any other value selects the txtVertical...
     * view; the same rule holds for the signature and time fields below.
     */
    public int locationOrientation = 0;
    LocationTracker locationTracker;
    public int signatureOrientation = 0;
    public int timeOrientation = 0;
    Toolbar toolbar;
    RelativeLayout rootLayout;
    /**
     * Difference between a dragged view's position and the raw touch point, set on ACTION_DOWN and
     * added back on each ACTION_MOVE.
     */
    int touchOffsetX, touchOffsetY;
    /**
     * Once set, updateLocationStamp no longer creates a tracker for the rest of this activity's
     * life.
     */
    boolean gpsDenied = false;
    /**
     * cameraHeight and cameraWidth stay 0 until onCameraOpened, so the default positions and drag
     * clamps depend on the camera having opened first.
     */
    int cameraHeight, cameraWidth, locationHeight, signatureHeight = 0, locationWidth, signatureWidth = 0, timeHeight = 0, timeWidth = 0;
    /**
     * Id of the text stamp chosen for rotation; it stays 0 unless the launching intent or a touch
     * sets it.
     */
    public int selectedStampId;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Places the location stamp: text comes from a cached address, a live lookup or a custom
     * string, and position comes from saved coordinates or a bottom-right default.
     */
    public void updateLocationStamp() {
        // When the stamp is disabled, control skips to the end and hides whichever location view
        // the field currently holds.
        if (PreferenceUtils.getBoolean(this, "LocationStampEnabled", false)) {
            if (this.locationOrientation == 0) {
                locationStamp = findViewById(R.id.txtLocationStamp);
                findViewById(R.id.txtVerticalLocationStamp).setVisibility(View.GONE);
            } else {
                locationStamp = findViewById(R.id.txtVerticalLocationStamp);
                findViewById(R.id.txtLocationStamp).setVisibility(View.GONE);
            }
            // Each call attaches a fresh listener to the view, and that listener drives selection
            // and dragging.
            locationStamp.setOnTouchListener(new StampDragTouchListener());
            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "LocationFontFormat", "OpenSans-Regular.ttf"), locationStamp);
            // The last cached address is shown first, so the stamp has text even before a new fix
            // or geocode arrives.
            locationStamp.setText(PreferenceUtils.getString(this, "CurrentLocation", ""));
            locationStamp.setTextSize(PreferenceUtils.getInt(this, "LocationFontSize", 14));
            // A true value means a live address is fetched; otherwise the user's custom location
            // string is used.
            if (PreferenceUtils.getBoolean(this, "CurrentLocationSelected", true)) {
                LocationCallback locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationReceived(final Location location) {
                        if (location != null) {
                            // Geocoding runs on a background thread, and the result is applied on
                            // the main thread in onPostExecute.
                            new AsyncTask<Void, Void, String>() {

                                @Override
                                public String doInBackground(Void... voidArr) {
                                    // With no network the task yields null, which onPostExecute
                                    // turns into the connect-to-internet toast.
                                    if (!LocationUtils.isNetworkAvailable(Stamp_Position_Screen.this.getBaseContext())) {
                                        return null;
                                    }
                                    // The four flags choose which address parts to include; only
                                    // the city part defaults to on.
                                    return LocationUtils.getAddress(Stamp_Position_Screen.this.getBaseContext(), location.getLatitude(), location.getLongitude(), PreferenceUtils.getBoolean(Stamp_Position_Screen.this.getBaseContext(), "AreaSelected", false), PreferenceUtils.getBoolean(Stamp_Position_Screen.this.getBaseContext(), "CitySelected", true), PreferenceUtils.getBoolean(Stamp_Position_Screen.this.getBaseContext(), "StateSelected", false), PreferenceUtils.getBoolean(Stamp_Position_Screen.this.getBaseContext(), "CountrySelected", false));
                                }

                                @Override
                                public void onPostExecute(String address) {
                                    super.onPostExecute(address);
                                    if (address != null) {
                                        // A successful address is cached under CurrentLocation, so
                                        // later screens and null fixes reuse it.
                                        PreferenceUtils.putString(Stamp_Position_Screen.this, "CurrentLocation", address);
                                        Stamp_Position_Screen.this.locationStamp.setText(address);
                                        return;
                                    }
                                    Toast.makeText(Stamp_Position_Screen.this.getBaseContext(), "Please connect to internet to update your location", Toast.LENGTH_LONG).show();
                                }
                            }.execute();
                            return;
                        }
                        // A null fix falls back to the cached address instead of clearing the
                        // text.
                        Stamp_Position_Screen.this.locationStamp.setText(PreferenceUtils.getString(Stamp_Position_Screen.this, "CurrentLocation", ""));
                    }
                };
                // After the user has declined the GPS prompt, no tracker is started and the cached
                // or custom text stays.
                if (!this.gpsDenied) {
                    // The earlier tracker stops before a new one takes its place.
                    if (this.locationTracker != null) {
                        this.locationTracker.stopLocationUpdates();
                    }
                    this.locationTracker = new LocationTracker(this, locationCallback);
                    this.locationTracker.requestLocation();
                }
            } else {
                // Custom location text is set once, and no tracker runs in this branch.
                locationStamp.setText(PreferenceUtils.getString(this, "CustomLocation", ""));
            }
            // Posting delays measuring until the new text and font are in place, so the measured
            // size matches what is drawn.
            locationStamp.post(new Runnable() {

                @Override
                public void run() {
                    int  locationLeftPosition;
                    // Width and height are cached in fields so the position math below can use the
                    // measured size.
                    Stamp_Position_Screen.this.locationStamp.measure(0, 0);
                    Stamp_Position_Screen.this.locationHeight = Stamp_Position_Screen.this.locationStamp.getMeasuredHeight();
                    Stamp_Position_Screen.this.locationWidth = Stamp_Position_Screen.this.locationStamp.getMeasuredWidth();
                    // The default anchor is 30 px in from the preview's right edge and 25 px up
                    // from its bottom.
                    int x = Stamp_Position_Screen.this.cameraWidth-30;
                    int y = Stamp_Position_Screen.this.cameraHeight-25;
                    int xPosition;
                    int yPosition;
                    // For example, with a 1080×1440 preview and a 300×50 stamp, horizontal gives
                    // xPosition 750 and yPosition 1365, so the stamp sits one stamp height above
                    // the bottom anchor.
                    if (Stamp_Position_Screen.this.locationOrientation == 0) {
                        xPosition = x - Stamp_Position_Screen.this.locationWidth;
                        yPosition = y - Stamp_Position_Screen.this.locationHeight;
                    } else {
                        xPosition = x - Stamp_Position_Screen.this.locationWidth;
                        yPosition = y;
                    }
                    // Saved values are used when present; otherwise the defaults computed above
                    // apply.
                    int xPos = PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "LocationStampXPosition", xPosition);
                    int yPos = PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "LocationTimeStampYPosition", yPosition);
                    // The stored Y is the stamp's bottom edge relative to the preview, so
                    // subtracting the height and adding the preview's top gives the view's top in
                    // layout coordinates.
                    yPos = (int) (yPos - Stamp_Position_Screen.this.locationHeight + Stamp_Position_Screen.this.cameraView.getY());
                    // In vertical orientation the stored X is the right edge, matching how the
                    // touch listener saves it with the width added.
                    if (Stamp_Position_Screen.this.locationOrientation == 1) {
                        locationLeftPosition = xPos - Stamp_Position_Screen.this.locationWidth;
                    } else if (Stamp_Position_Screen.this.locationWidth + xPos > Stamp_Position_Screen.this.cameraView.getWidth()) {
                        locationLeftPosition = xPos - ((xPos + Stamp_Position_Screen.this.locationWidth) - Stamp_Position_Screen.this.cameraView.getWidth());
                    } else {
                        locationLeftPosition = xPos;
                    }
                    Stamp_Position_Screen.this.locationStamp.setY(yPos);
                    Stamp_Position_Screen.this.locationStamp.setX(locationLeftPosition);
                    // Colour and visibility are applied only after positioning, so the stamp first
                    // appears in its final place.
                    Stamp_Position_Screen.this.locationStamp.setTextColor(PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "LocationStampColor", Color.parseColor("#FF9800")));
                    Stamp_Position_Screen.this.locationStamp.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        locationStamp.setVisibility(View.GONE);
    }

    /**
     * Shows the saved logo bitmap at its stored or default position, or hides it when the logo
     * option is off.
     */
    public void updateLogoStamp() {
        if (PreferenceUtils.getBoolean(this, "tag_add_logo", false)) {
            // The logo can be dragged but is never made the selected stamp, so the rotate item
            // never applies to it.
            logoView.setOnTouchListener(new StampDragTouchListener());
            logoView.setImageBitmap(PreferenceUtils.getBitmap(this, "tag_logo"));
            logoView.post(new Runnable() {

                @Override
                public void run() {
                    Stamp_Position_Screen.this.logoView.measure(0, 0);
                    // The default X is 30 px from the preview's left edge.
                    int logoX = PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "LogoXPosition", 30);
                    // Unlike the text stamps, the logo stores its top edge; the default keeps its
                    // bottom 25 px above the preview's bottom.
                    int logoY = PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "LogoYPosition", Stamp_Position_Screen.this.cameraView.getHeight() - Stamp_Position_Screen.this.logoView.getMeasuredHeight() - 25);
                    // Adding the preview's top converts preview-relative Y into the parent's
                    // coordinates.
                    Stamp_Position_Screen.this.logoView.setY((int) (logoY + Stamp_Position_Screen.this.cameraView.getY()));
                    Stamp_Position_Screen.this.logoView.setX(logoX);
                    Stamp_Position_Screen.this.logoView.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        logoView.setVisibility(View.GONE);
    }

    /**
     * Places the signature stamp using the same scheme as the location stamp, with a 40 px default
     * offset so it does not sit on top of the other stamps.
     */
    public void updateSignatureStamp() {
        if (PreferenceUtils.getBoolean(this, "SignatureStampEnabled", false)) {
            if (this.signatureOrientation == 0) {
                signatureStamp = findViewById(R.id.txtSignatureStamp);
                findViewById(R.id.txtVerticalSignatureStamp).setVisibility(View.GONE);
            } else {
                signatureStamp = findViewById(R.id.txtVerticalSignatureStamp);
                findViewById(R.id.txtSignatureStamp).setVisibility(View.GONE);
            }
            // Each call attaches a fresh drag listener to the current signature view.
            signatureStamp.setOnTouchListener(new StampDragTouchListener());
            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "SignatureFontFormat", "OpenSans-Regular.ttf"), signatureStamp);
            signatureStamp.setTextSize(PreferenceUtils.getInt(this, "SignatureFontSize", 14));
            signatureStamp.setText(PreferenceUtils.getString(this, "SignatureStampText", "Signature"));
            signatureStamp.post(new Runnable() {

                @Override
                public void run() {
                    int  stampLeftPosition;
                    Stamp_Position_Screen.this.signatureStamp.measure(0, 0);
                    Stamp_Position_Screen.this.signatureHeight = Stamp_Position_Screen.this.signatureStamp.getMeasuredHeight();
                    Stamp_Position_Screen.this.signatureWidth = Stamp_Position_Screen.this.signatureStamp.getMeasuredWidth();
                    int x = (Stamp_Position_Screen.this.cameraWidth-30) ;
                    int y = Stamp_Position_Screen.this.cameraHeight-25;
                    int xPosition;
                    int yPosition;
                    // Horizontal moves the default up by 40 px; vertical moves it left by 40 px.
                    if (Stamp_Position_Screen.this.signatureOrientation == 0) {
                        xPosition = x - Stamp_Position_Screen.this.signatureWidth;
                        yPosition = (y - Stamp_Position_Screen.this.signatureHeight) - 40;
                    } else {
                        xPosition = (x - Stamp_Position_Screen.this.signatureWidth) - 40;
                        yPosition = y;
                    }
                    // These keys are the ones the touch listener writes and the rotate item
                    // removes.
                    int xPos = PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "SignatureStampXPosition", xPosition);
                    int yPos = PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "SignatureTimeStampYPosition", yPosition);
                    // The stored Y is the bottom edge relative to the preview, converted here into
                    // the view's top.
                    yPos = (int) (yPos - Stamp_Position_Screen.this.signatureHeight + Stamp_Position_Screen.this.cameraView.getY());
                    // The stored X is the right edge when vertical, so the width is subtracted to
                    // get the left edge; horizontal uses it as-is and is not clamped like the
                    // location stamp.
                    if (Stamp_Position_Screen.this.signatureOrientation == 1) {
                        stampLeftPosition = xPos - Stamp_Position_Screen.this.signatureWidth;
                    } else {
                        stampLeftPosition = xPos;
                    }
                    Stamp_Position_Screen.this.signatureStamp.setY(yPos);
                    Stamp_Position_Screen.this.signatureStamp.setX(stampLeftPosition);
                    Stamp_Position_Screen.this.signatureStamp.setTextColor(PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "SignatureStampColor", Color.parseColor("#FF9800")));
                    Stamp_Position_Screen.this.signatureStamp.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        signatureStamp.setVisibility(View.GONE);
    }

    /**
     * Shows the current time formatted with the saved pattern and places the stamp at its stored
     * position or at the bottom-right default.
     */
    public void updateTimeStamp() {
        if (PreferenceUtils.getBoolean(this, "TimeStampEnabled", false)) {
            if (this.timeOrientation == 0) {
                dateStamp = findViewById(R.id.txtDateStamp);
                findViewById(R.id.txtVerticalDateStamp).setVisibility(View.GONE);
            } else {
                dateStamp = findViewById(R.id.txtVerticalDateStamp);
                findViewById(R.id.txtDateStamp).setVisibility(View.GONE);
            }
            dateStamp.setOnTouchListener(new StampDragTouchListener());
            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "TimeFontFormat", "OpenSans-Regular.ttf"), dateStamp);
            dateStamp.setTextSize(PreferenceUtils.getInt(this, "TimeFontSize", 14));
            // The text is the time at the moment of this call and is not refreshed while the
            // screen stays open.
            dateStamp.setText(DateFormatUtils.formatCurrentTime(PreferenceUtils.getString(this, "TimeFormat", "MMM dd,yyyy hh:mm:ss a")));
            dateStamp.post(new Runnable() {

                @Override
                public void run() {
                    Stamp_Position_Screen.this.dateStamp.measure(0, 0);
                    Stamp_Position_Screen.this.timeHeight = Stamp_Position_Screen.this.dateStamp.getMeasuredHeight();
                    Stamp_Position_Screen.this.timeWidth = Stamp_Position_Screen.this.dateStamp.getMeasuredWidth();
                    int x = Stamp_Position_Screen.this.cameraWidth-30 ;
                    int xPosition;
                    // A horizontal default is the left edge of a stamp ending at the anchor; a
                    // vertical default is the anchor itself, treated as the right edge.
                    if (Stamp_Position_Screen.this.timeOrientation == 0) {
                        xPosition = x - Stamp_Position_Screen.this.timeWidth;
                    } else {
                        xPosition = x;
                    }
                    int y=Stamp_Position_Screen.this.cameraHeight-25;
                    // The default bottom edge is 25 px above the preview's bottom.
                    int yPos = PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "TimeStampYPosition", y);
                    int xPos = PreferenceUtils.getInt(Stamp_Position_Screen.this.getBaseContext(), "TimeStampXPosition", xPosition);
                    // This converts the stored bottom edge into the view's top in layout
                    // coordinates.
                    yPos = (int) (yPos - Stamp_Position_Screen.this.timeHeight + Stamp_Position_Screen.this.cameraView.getY());
                    // For example, a vertical stamp 60 px wide with stored X 1050 gets its left
                    // edge at 990.
                    if (Stamp_Position_Screen.this.timeOrientation == 1) {
                        xPos -= Stamp_Position_Screen.this.timeWidth;
                    }
                    Stamp_Position_Screen.this.dateStamp.setY(yPos);
                    Stamp_Position_Screen.this.dateStamp.setX(xPos);
                }
            });
            // Colour and visibility are set right away, before the posted runnable positions the
            // view.
            dateStamp.setTextColor(PreferenceUtils.getInt(this, "TimeStampColor", Color.parseColor("#FF9800")));
            dateStamp.setVisibility(View.VISIBLE);
            return;
        }
        dateStamp.setVisibility(View.GONE);
    }

    /**
     * Installs the toolbar as the action bar with an up arrow that onSupportNavigateUp handles.
     */
    public void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.stamp_settings);
        // The second title replaces the first, so the stamp_position string is the one shown.
        this.toolbar.setTitle(R.string.stamp_position);
        setSupportActionBar(this.toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Request code 1 is treated as the GPS-enable prompt. RESULT_OK restarts the existing
     * tracker. Any other result sets the flag that stops new trackers from being created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (this.locationTracker != null) {
                    this.locationTracker.requestLocation();
                }
            } else {
                Toast.makeText(this, R.string.please_enable_gps_to_update_locatioon, Toast.LENGTH_LONG).show();
                this.gpsDenied = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.screen_stamp_position);
        setupToolbar();
        this.cameraView = findViewById(R.id.cameraPreview);
        // Stamp placement waits for this listener's onCameraOpened, since the preview size is only
        // known then.
        this.cameraView.addCameraListener(this.cameraListener);
        this.rootLayout = findViewById(R.id.rootLayout);
        // Drop events on the root layout are handled in onDrag.
        this.rootLayout.setOnDragListener(this);
        // The saved orientation picks which view each stamp field holds before the camera opens,
        // so the update methods start from the right view.
        this.timeOrientation = PreferenceUtils.getInt(getBaseContext(), "TimeStampOrientation", 0);
        if (this.timeOrientation == 0) {
            dateStamp = findViewById(R.id.txtDateStamp);
        } else {
            dateStamp = findViewById(R.id.txtVerticalDateStamp);
        }
        this.signatureOrientation = PreferenceUtils.getInt(getBaseContext(), "SignatureStampOrientation", 0);
        if (this.signatureOrientation == 0) {
            signatureStamp = findViewById(R.id.txtSignatureStamp);
        } else {
            signatureStamp = findViewById(R.id.txtVerticalSignatureStamp);
        }
        this.locationOrientation = PreferenceUtils.getInt(getBaseContext(), "LocationStampOrientation", 0);
        if (this.locationOrientation == 0) {
            locationStamp = findViewById(R.id.txtLocationStamp);
        } else {
            locationStamp = findViewById(R.id.txtVerticalLocationStamp);
        }
        Intent intent = getIntent();
        // -1 means no stamp is preselected, and selectedStampId stays 0.
        int adjustStampType = -1;
        if (intent != null) {
            adjustStampType = intent.getIntExtra("AdjustStampType", -1);
        }
        // Values 0, 1 and 2 preselect the time, signature and location stamp; both variants get
        // the dotted background, so the highlight survives a rotation.
        if (adjustStampType == 0) {
            findViewById(R.id.txtDateStamp).setBackgroundResource(R.drawable.dotted_bg);
            findViewById(R.id.txtVerticalDateStamp).setBackgroundResource(R.drawable.dotted_bg);
            this.selectedStampId = dateStamp.getId();
        } else if (adjustStampType == 1) {
            findViewById(R.id.txtSignatureStamp).setBackgroundResource(R.drawable.dotted_bg);
            findViewById(R.id.txtVerticalSignatureStamp).setBackgroundResource(R.drawable.dotted_bg);
            this.selectedStampId = signatureStamp.getId();
        } else if (adjustStampType == 2) {
            findViewById(R.id.txtLocationStamp).setBackgroundResource(R.drawable.dotted_bg);
            findViewById(R.id.txtVerticalLocationStamp).setBackgroundResource(R.drawable.dotted_bg);
            this.selectedStampId = locationStamp.getId();
        }
        // logoView has to be assigned before the camera opens, because updateLogoStamp uses it
        // from the camera callback.
        this.logoView = findViewById(R.id.ivLogo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_position_opt, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The camera view is released before the activity finishes tearing down.
        this.cameraView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:

            case DragEvent.ACTION_DRAG_LOCATION:

            case DragEvent.ACTION_DRAG_ENDED:

            case DragEvent.ACTION_DRAG_ENTERED:

                // These four actions return true at once and so never reach the visibility line at
                // the end.
                return true;
            case DragEvent.ACTION_DROP:
                if (view.getId() == R.id.cameraPreview) {
                    this.movingStamp.measure(0, 0);
                    int measuredWidth = this.movingStamp.getMeasuredWidth();
                    int measuredHeight = this.movingStamp.getMeasuredHeight();
                    // The stamp is centred on the drop point; for example, a drop at x 20 for a
                    // 100 px wide stamp gives -30, which the clamp raises to 0.
                    int x = ((int) dragEvent.getX()) - (measuredWidth / 2);
                    int y = ((int) dragEvent.getY()) - (measuredHeight / 2);
                    // Both axes are kept inside the preview's recorded width and height.
                    if (x < 0) {
                        x = 0;
                    } else if (x + measuredWidth > this.cameraWidth) {
                        x = this.cameraWidth - measuredWidth;
                    }
                    if (y < 0) {
                        y = 0;
                    } else if (y + measuredHeight > this.cameraHeight) {
                        y = this.cameraHeight - measuredHeight;
                    }
                    this.movingStamp.setX(x);
                    // The preview-relative Y is shifted by the preview's top to place the view in
                    // parent coordinates.
                    this.movingStamp.setY(y + this.cameraView.getY());
                    break;
                }
                break;
        }

        // A drop, or any action not listed above, ends here and shows movingStamp.
        this.movingStamp.setVisibility(View.VISIBLE);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_rotation) {
            // With no stamp selected (id 0 finds no view), or the selected one hidden, only the
            // hint shows.
            View selectedStamp = findViewById(this.selectedStampId);
            if (selectedStamp == null || selectedStamp.getVisibility() == View.GONE) {
                Toast.makeText(this, R.string.please_select_stamp_type_to_rotate, Toast.LENGTH_LONG).show();
                return true;
            }
            // The logo is never selected, so any id other than the time and location ids falls to
            // the signature branch.
            int selected = this.selectedStampId;
            if (selected == R.id.txtDateStamp || selected == R.id.txtVerticalDateStamp) {
                // Saved coordinates are dropped because stored X is the left edge in one
                // orientation and the right edge in the other, so the stamp returns to its default
                // for the new orientation.
                PreferenceUtils.remove(getBaseContext(), "TimeStampXPosition");
                PreferenceUtils.remove(getBaseContext(), "TimeStampYPosition");
                if (this.timeOrientation == 0) {
                    PreferenceUtils.putInt(getBaseContext(), "TimeStampOrientation", 1);
                    this.timeOrientation = 1;
                    // The selection follows the newly shown view, so the next rotation and its
                    // visibility check find it.
                    this.selectedStampId = R.id.txtVerticalDateStamp;
                } else {
                    PreferenceUtils.putInt(getBaseContext(), "TimeStampOrientation", 0);
                    this.timeOrientation = 0;
                    this.selectedStampId = R.id.txtDateStamp;
                }
                // The update method re-reads the orientation field, hides the other view and
                // repositions the stamp.
                updateTimeStamp();
            } else if (selected == R.id.txtLocationStamp || selected == R.id.txtVerticalLocationStamp) {
                PreferenceUtils.remove(getBaseContext(), "LocationStampXPosition");
                PreferenceUtils.remove(getBaseContext(), "LocationTimeStampYPosition");
                if (this.locationOrientation == 0) {
                    PreferenceUtils.putInt(getBaseContext(), "LocationStampOrientation", 1);
                    this.locationOrientation = 1;
                    this.selectedStampId = R.id.txtVerticalLocationStamp;
                } else {
                    PreferenceUtils.putInt(getBaseContext(), "LocationStampOrientation", 0);
                    this.locationOrientation = 0;
                    this.selectedStampId = R.id.txtLocationStamp;
                }
                // This also restarts location tracking when live location is enabled.
                updateLocationStamp();
            } else {
                PreferenceUtils.remove(getBaseContext(), "SignatureStampXPosition");
                PreferenceUtils.remove(getBaseContext(), "SignatureTimeStampYPosition");
                if (this.signatureOrientation == 0) {
                    PreferenceUtils.putInt(getBaseContext(), "SignatureStampOrientation", 1);
                    this.signatureOrientation = 1;
                    this.selectedStampId = R.id.txtVerticalSignatureStamp;
                } else {
                    PreferenceUtils.putInt(getBaseContext(), "SignatureStampOrientation", 0);
                    this.signatureOrientation = 0;
                    this.selectedStampId = R.id.txtSignatureStamp;
                }
                updateSignatureStamp();
            }
        }
        // The event still goes to the superclass, so up navigation and other items keep their
        // default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview stops while the activity is not in the foreground.
        this.cameraView.stop();
        // The camera opening again on resume starts a new tracker.
        if (this.locationTracker != null) {
            this.locationTracker.stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved resolution forces the picture size to that single value.
        final Size pictureResolution = PreferenceUtils.getObject(this, "selected_resolutions", Size.class);
        if (pictureResolution != null) {
            this.cameraView.setPictureSize(new SizeSelector() {
                @Override
                public List<Size> select(List<Size> list) {
                    // The selector ignores the supported list and returns only the saved size, so
                    // the choice is left to the camera library.
                    ArrayList sizes = new ArrayList();
                    sizes.add(pictureResolution);
                    return sizes;
                }
            });
        }
        // Starting the preview leads to onCameraOpened, which re-places every stamp each time the
        // activity resumes.
        this.cameraView.start();
    }

    @Override
    public void onLocationReceived(Location location) {
    }

    /**
     * Drives both selection and dragging: ACTION_DOWN marks the touched text stamp as selected,
     * and ACTION_MOVE moves the view within the preview and saves its position.
     */
    private final class StampDragTouchListener implements View.OnTouchListener {
        private StampDragTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int viewId;
            // Raw coordinates are screen-based, so they stay stable while the view under the
            // finger moves.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // Masking with ACTION_MASK drops the pointer-index bits, so ACTION_DOWN matches for any
            // pointer.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Touching the logo skips selection and only starts a drag.
                    if (view.getId() != R.id.ivLogo) {
                        Stamp_Position_Screen.this.selectedStampId = view.getId();
                        int selected = Stamp_Position_Screen.this.selectedStampId;
                        if (selected == R.id.txtDateStamp || selected == R.id.txtVerticalDateStamp) {
                            // Both variants of the chosen type get the dotted background, while
                            // the other two types lose theirs, but only on the views their fields
                            // currently hold.
                            Stamp_Position_Screen.this.findViewById(R.id.txtDateStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Stamp_Position_Screen.this.findViewById(R.id.txtVerticalDateStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Stamp_Position_Screen.this.signatureStamp.setBackgroundResource(0);
                            Stamp_Position_Screen.this.locationStamp.setBackgroundResource(0);
                        } else if (selected == R.id.txtLocationStamp || selected == R.id.txtVerticalLocationStamp) {
                            Stamp_Position_Screen.this.findViewById(R.id.txtLocationStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Stamp_Position_Screen.this.findViewById(R.id.txtVerticalLocationStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Stamp_Position_Screen.this.signatureStamp.setBackgroundResource(0);
                            Stamp_Position_Screen.this.dateStamp.setBackgroundResource(0);
                        } else {
                            Stamp_Position_Screen.this.findViewById(R.id.txtSignatureStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Stamp_Position_Screen.this.findViewById(R.id.txtVerticalSignatureStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Stamp_Position_Screen.this.dateStamp.setBackgroundResource(0);
                            Stamp_Position_Screen.this.locationStamp.setBackgroundResource(0);
                        }
                        view.setBackgroundResource(R.drawable.dotted_bg);

                    }
                    // Offset between the view's position and the touch point
                    Stamp_Position_Screen.this.touchOffsetX = (int) (view.getX() - event.getRawX());
                    Stamp_Position_Screen.this.touchOffsetY = (int) (view.getY() - event.getRawY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Adding the offset keeps the finger's grip point; for example, a view at x
                    // 100 touched at raw 150 has offset -50, so moving to raw 300 puts the view at
                    // 250.
                    int newX = x + Stamp_Position_Screen.this.touchOffsetX;
                    int newY = y + Stamp_Position_Screen.this.touchOffsetY;
                    // measure(0, 0) is UNSPECIFIED, giving the content's natural size for the
                    // clamps.
                    view.measure(0, 0);
                    // X is clamped to the range from 0 to cameraWidth minus the view's width.
                    if (newX < 0) {
                        newX = 0;
                    } else if (newX + view.getMeasuredWidth() > Stamp_Position_Screen.this.cameraWidth) {
                        newX = Stamp_Position_Screen.this.cameraWidth - view.getMeasuredWidth();
                    }
                    // Y is clamped between the preview's top and the preview's top plus
                    // cameraHeight minus the view's height.
                    if (newY < Stamp_Position_Screen.this.cameraView.getY()) {
                        newY = (int) Stamp_Position_Screen.this.cameraView.getY();
                    } else {
                        if ((view.getMeasuredHeight() + newY) > (Stamp_Position_Screen.this.cameraHeight + Stamp_Position_Screen.this.cameraView.getY())) {
                            newY = (int) (Stamp_Position_Screen.this.cameraView.getY() + Stamp_Position_Screen.this.cameraHeight - view.getMeasuredHeight());
                        }
                    }
                    // A zero-duration animation moves the view immediately on each move event.
                    view.animate().x(newX).y(newY).setDuration(0).start();
                    // Stored Y is the stamp's bottom edge relative to the camera preview
                    int stampY = (int) (newY - Stamp_Position_Screen.this.cameraView.getY()) + view.getMeasuredHeight();
                    viewId = view.getId();
                    if (viewId == R.id.ivLogo) {
                        // The logo stores its top edge; for example, with the preview top at 150,
                        // newY 400 and height 50, stampY is 300, so the logo saves 250.
                        stampY -= view.getMeasuredHeight();
                        PreferenceUtils.putInt(Stamp_Position_Screen.this.getBaseContext(), "LogoXPosition", newX);
                        PreferenceUtils.putInt(Stamp_Position_Screen.this.getBaseContext(), "LogoYPosition", stampY);
                        break;
                    } else if (viewId != R.id.txtLocationStamp) {
                        if (viewId != R.id.txtVerticalLocationStamp) {
                            if (viewId != R.id.txtSignatureStamp) {
                                if (viewId != R.id.txtVerticalSignatureStamp) {
                                    if (viewId != R.id.txtDateStamp && viewId != R.id.txtVerticalDateStamp) {
                                        break;
                                    }
                                    // A vertical stamp saves its right edge, which the update
                                    // method turns back into the left edge by subtracting the
                                    // width.
                                    if (Stamp_Position_Screen.this.timeOrientation == 1) {
                                        newX += view.getMeasuredWidth();
                                    }
                                    PreferenceUtils.putInt(Stamp_Position_Screen.this.getBaseContext(), "TimeStampXPosition", newX);
                                    PreferenceUtils.putInt(Stamp_Position_Screen.this.getBaseContext(), "TimeStampYPosition", stampY);
                                    break;
                                }
                            }
                            if (Stamp_Position_Screen.this.signatureOrientation == 1) {
                                newX += view.getMeasuredWidth();
                            }
                            PreferenceUtils.putInt(Stamp_Position_Screen.this.getBaseContext(), "SignatureStampXPosition", newX);
                            PreferenceUtils.putInt(Stamp_Position_Screen.this.getBaseContext(), "SignatureTimeStampYPosition", stampY);
                            break;
                        }
                    }
                    // The location stamp saves its right edge when vertical, the same as the other
                    // text stamps.
                    if (Stamp_Position_Screen.this.locationOrientation == 1) {
                        newX += view.getMeasuredWidth();
                    }
                    PreferenceUtils.putInt(Stamp_Position_Screen.this.getBaseContext(), "LocationStampXPosition", newX);
                    PreferenceUtils.putInt(Stamp_Position_Screen.this.getBaseContext(), "LocationTimeStampYPosition", stampY);
                    break;
            }
            // The root is redrawn after every touch event, including ones this switch ignores.
            Stamp_Position_Screen.this.rootLayout.invalidate();
            // Consuming every event keeps the move events for the gesture coming to this listener.
            return true;
        }
    }

    /**
     * Runs stamp placement once the camera is open, so every position can use the preview's
     * laid-out size.
     */
    CameraListener cameraListener = new CameraListener() {


        @Override
        public void onCameraOpened(com.otaliastudios.cameraview.CameraOptions cameraOptions) {
            super.onCameraOpened(cameraOptions);

            cameraView.measure(0, 0);
            // The preview's laid-out width and height become the bounds for the defaults, clamps
            // and drops used across this activity.
            Stamp_Position_Screen.this.cameraHeight = cameraView.getHeight();
            Stamp_Position_Screen.this.cameraWidth = cameraView.getWidth();
            // Each update method reads the recorded size, so placement has to come after the two
            // assignments above.
            updateTimeStamp();
            updateSignatureStamp();
            updateLogoStamp();
            updateLocationStamp();

        }
    };
}
