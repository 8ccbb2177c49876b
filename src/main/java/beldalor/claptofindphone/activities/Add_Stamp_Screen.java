/*
 * Lets the user place date, signature, location and logo stamps over a photo and write the stamped
 * image to a file. The photo comes from the image_data extra or from an image picker;
 * ImageLoadTask decodes and rotates it off the main thread, then measures the displayed image and
 * calls the four show methods, which need those bounds. TouchDragListener and the rotate menu item
 * update shared per-stamp position and orientation fields, kept relative to the displayed image.
 * saveStampedPhoto scales those fields to bitmap pixels, draws each enabled stamp, writes the file
 * and offers another photo.
 */
package beldalor.claptofindphone.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import gps.LocationTracker;

import java.io.File;

import beldalor.claptofindphone.R;
import beldalor.claptofindphone.utils.DateFormatUtils;
import beldalor.claptofindphone.utils.DialogUtils;
import beldalor.claptofindphone.utils.FontHolder;
import beldalor.claptofindphone.utils.LocationUtils;
import beldalor.claptofindphone.utils.PermissionHelper;
import beldalor.claptofindphone.utils.PreferenceUtils;

import listeners.LocationCallback;

import models.StampImage;

public class Add_Stamp_Screen extends AppCompatActivity {

    /**
     * Orientation flags for the three text stamps: 0 shows the horizontal view and 1 the vertical
     * one. The rotate action toggles them, and the show and save methods branch on them.
     */
    public int locationOrientation = 0;
    public int signatureOrientation = 0;
    public int dateOrientation = 0;
    ActionBar actionBar;
    Toolbar toolbar;
    TextView dateStampView;
    TextView locationStampView;
    TextView signatureStampView;
    ProgressBar progressBar;
    /**
     * Id of the text stamp view the rotate action works on. onCreate sets it from the
     * AdjustStampType extra, each touch down on a text stamp sets it, and rotation switches it to
     * the other orientation's view.
     */
    public int selectedViewId;
    ImageView photoView;
    ImageView logoView;
    /**
     * Decoded photo, turned upright by ImageLoadTask. It stays null when loading fails, and
     * saveStampedPhoto draws the stamps straight into it.
     */
    Bitmap photoBitmap;
    StampImage imageData;
    /**
     * Size of the image as displayed, read from LocationUtils.getImageBounds. Stamp coordinates
     * are divided by these values to map them onto the full bitmap.
     */
    float photoWidth;
    float photoHeight;
    /**
     * Stamp positions relative to the displayed image's top-left. For the logo they mark its
     * top-left corner. For text stamps, Y is the bottom edge of the view, used as the text
     * baseline on save; X is the left edge, or the right edge when the stamp is vertical.
     */
    int logoX;
    int logoY;
    int signatureStampX;
    int signatureStampY;
    int locationStampX;
    int locationStampY;
    int dateStampX;
    int dateStampY;
    /**
     * Tracker for the current location stamp. It is replaced on each showLocationStamp call that
     * starts one and is stopped in onDestroy.
     */
    LocationTracker locationTracker;
    /**
     * Set when the GPS prompt under request code 1 returns without RESULT_OK. After that,
     * showLocationStamp no longer starts a tracker.
     */
    boolean gpsDisabled = false;
    /**
     * Difference between a stamp's position and the finger's raw coordinates at touch down. It is
     * added back on each move, so the stamp keeps its grip point instead of jumping under the
     * finger.
     */
    int touchOffsetX;
    int touchOffsetY;
    /**
     * Screen offset of the displayed image, used both to place stamp views and to clamp dragging.
     * onCreate first sets photoTop from the top offset; the ImageLoadTask placement later
     * overwrites both values with the measured bounds.
     */
    float photoLeft = 0;
    float photoTop = 0;
    /**
     * Measured sizes of the text stamp views. The posted placement runnables fill them in and use
     * them to pull each stamp in from the image edge.
     */
    int signatureStampHeight = 0;
    int signatureStampWidth = 0;
    int locationStampHeight = 0;
    int locationStampWidth = 0;
    int dateStampHeight = 0;
    int dateStampWidth = 0;

    /**
     * Binds the photo and stamp views. The date, location and signature fields start on the
     * horizontal views; the show methods rebind them when orientation changes.
     */
    private void initViews() {
        this.photoView = findViewById(R.id.ivAddStamp);
        this.dateStampView = findViewById(R.id.txtDateStamp);
        this.locationStampView = findViewById(R.id.txtLocationStamp);
        this.signatureStampView = findViewById(R.id.txtSignatureStamp);
        this.progressBar = findViewById(R.id.progressBar);
        this.logoView = findViewById(R.id.ivLogo);
    }

    /**
     * Loads imageData's file into photoBitmap on a worker thread. Back on the main thread it shows
     * the bitmap, measures the image bounds and places every stamp. onCreate and onActivityResult
     * start it only after setting imageData.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Path taken from imageData inside doInBackground and reused to read the rotation of the
         * same file.
         */
        String imagePath;

        ImageLoadTask() {
        }

        /**
         * Shows the spinner on the main thread before decoding starts; onPostExecute hides it.
         */
        public void onPreExecute() {
            super.onPreExecute();
            Add_Stamp_Screen.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... params) {
            Bitmap thumbnail;
            // When imageData is null or decodeBitmap returns null, nothing is decoded and
            // photoBitmap is left unchanged. If it is still null, onPostExecute reports the
            // failure.
            if (Add_Stamp_Screen.this.imageData != null && (thumbnail = LocationUtils.decodeBitmap(Add_Stamp_Screen.this, this.imagePath = Add_Stamp_Screen.this.imageData.getPath())) != null) {
                Matrix matrix = new Matrix();
                // Rotates by the degrees LocationUtils.getRotationDegrees reads for the file, and
                // createBitmap builds the upright copy with filtering on. For 90 or 270 degrees
                // the width and height swap, so a 4000x3000 decode becomes 3000x4000.
                matrix.setRotate(LocationUtils.getRotationDegrees(this.imagePath));
                Add_Stamp_Screen.this.photoBitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
                thumbnail.recycle();
            }
            return null;
        }

        /**
         * Runs on the main thread. Without a bitmap there is nothing to stamp, so the screen shows
         * an error and closes.
         */
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (Add_Stamp_Screen.this.photoBitmap == null) {
                Toast.makeText(Add_Stamp_Screen.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                Add_Stamp_Screen.this.finish();
                return;
            }
            Add_Stamp_Screen.this.photoView.setImageBitmap(Add_Stamp_Screen.this.photoBitmap);
            // Posting waits until the view has been laid out with the new bitmap, so
            // getImageBounds sees the final image position. The show methods must run after this
            // because they all read photoLeft, photoTop, photoWidth and photoHeight.
            Add_Stamp_Screen.this.photoView.post(new Runnable() {

                public void run() {
                    Add_Stamp_Screen.this.photoView.measure(0, 0);
                    // Elements 0 to 3 of the returned array are taken as the left, top, width and
                    // height of the displayed image.
                    int[] location = LocationUtils.getImageBounds(Add_Stamp_Screen.this, Add_Stamp_Screen.this.photoView);
                    Add_Stamp_Screen.this.photoLeft = location[0];
                    Add_Stamp_Screen.this.photoTop = location[1];
                    Add_Stamp_Screen.this.photoWidth = location[2];
                    Add_Stamp_Screen.this.photoHeight = location[3];
                    // Each show method posts its own placement step, so those steps run after this
                    // runnable finishes, in this order.
                    Add_Stamp_Screen.this.showDateStamp();
                    Add_Stamp_Screen.this.showSignatureStamp();
                    Add_Stamp_Screen.this.showLogoStamp();
                    Add_Stamp_Screen.this.showLocationStamp();
                }
            });
            // The spinner hides right away, before the posted placement has run.
            if (Add_Stamp_Screen.this.progressBar != null) {
                Add_Stamp_Screen.this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Save draws and writes the stamps, then consumes the item. Rotate toggles the orientation of
     * the text stamp family that selectedViewId belongs to; any id that is neither date nor
     * location counts as signature. It then shows that stamp again. Rotate and every other item
     * end in the superclass handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_save) {
            if (item.getItemId() == R.id.action_rotation) {
                // Shows a hint, and rotates nothing, when the selected view is hidden.
                if (findViewById(this.selectedViewId).getVisibility() == View.GONE) {
                    Toast.makeText(this, R.string.please_select_stamp_type_to_rotate, Toast.LENGTH_LONG).show();
                    return true;
                }
                // With the horizontal date stamp selected, dateOrientation goes from 0 to 1 and
                // selectedViewId moves to the vertical date view. A second rotation then finds the
                // vertical view visible and toggles back to 0.
                if (this.selectedViewId != R.id.txtDateStamp && this.selectedViewId != R.id.txtVerticalDateStamp) {
                    if (this.selectedViewId != R.id.txtLocationStamp && this.selectedViewId != R.id.txtVerticalLocationStamp) {
                        if (this.signatureOrientation == 0) {
                            this.signatureOrientation = 1;
                            this.selectedViewId = R.id.txtVerticalSignatureStamp;
                        } else {
                            this.signatureOrientation = 0;
                            this.selectedViewId = R.id.txtSignatureStamp;
                        }
                        showSignatureStamp();
                    } else {
                        if (this.locationOrientation == 0) {
                            this.locationOrientation = 1;
                            this.selectedViewId = R.id.txtVerticalLocationStamp;
                        } else {
                            this.locationOrientation = 0;
                            this.selectedViewId = R.id.txtLocationStamp;
                        }
                        showLocationStamp();
                    }
                } else {
                    if (this.dateOrientation == 0) {
                        this.dateOrientation = 1;
                        this.selectedViewId = R.id.txtVerticalDateStamp;
                    } else {
                        this.dateOrientation = 0;
                        this.selectedViewId = R.id.txtDateStamp;
                    }
                    showDateStamp();
                }
            }
            return super.onOptionsItemSelected(item);
        }
        saveStampedPhoto();
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shows the location stamp when LocationStampEnabled is set; otherwise it hides the current
     * location view. It picks the horizontal or vertical view by locationOrientation, hides the
     * other, and applies the stored font, size and text. When CurrentLocationSelected is on it
     * refreshes the text from a new fix; otherwise it uses the custom text. Placement is posted so
     * the view is measured with its new text first.
     */
    public void showLocationStamp() {
        if (PreferenceUtils.getBoolean(this, "LocationStampEnabled", false)) {
            if (this.locationOrientation == 0) {
                this.locationStampView = findViewById(R.id.txtLocationStamp);
                findViewById(R.id.txtVerticalLocationStamp).setVisibility(View.GONE);
            } else {
                this.locationStampView = findViewById(R.id.txtVerticalLocationStamp);
                findViewById(R.id.txtLocationStamp).setVisibility(View.GONE);
            }
            // A new drag listener is attached on every call. The listener holds no fields of its
            // own; the grip offsets live in the activity.
            this.locationStampView.setOnTouchListener(new TouchDragListener());
            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "LocationFontFormat", "OpenSans-Regular.ttf"), this.locationStampView);
            // Shows the last stored address at once, so the stamp has text while a fresh fix is
            // pending.
            this.locationStampView.setText(PreferenceUtils.getString(this, "CurrentLocation", ""));
            this.locationStampView.setTextSize(PreferenceUtils.getInt(this, "LocationFontSize", 14));
            if (PreferenceUtils.getBoolean(this, "CurrentLocationSelected", true)) {
                LocationCallback locationCallback = new LocationCallback() {

                    @Override
                    public void onLocationReceived(final Location location) {
                        if (location != null) {
                            // Resolve the address off the main thread and store it as the current location
                            new AsyncTask<Void, Void, String>() {

                                @Override
                                public String doInBackground(Void... voids) {
                                    // Without a network the task returns null. onPostExecute then
                                    // shows a toast and leaves the text unchanged.
                                    if (!LocationUtils.isNetworkAvailable(Add_Stamp_Screen.this.getBaseContext())) {
                                        return null;
                                    }
                                    // Four preferences choose which address parts to include; by
                                    // default only the city flag is on.
                                    return LocationUtils.getAddress(Add_Stamp_Screen.this.getBaseContext(), location.getLatitude(), location.getLongitude(), PreferenceUtils.getBoolean(Add_Stamp_Screen.this.getBaseContext(), "AreaSelected", false), PreferenceUtils.getBoolean(Add_Stamp_Screen.this.getBaseContext(), "CitySelected", true), PreferenceUtils.getBoolean(Add_Stamp_Screen.this.getBaseContext(), "StateSelected", false), PreferenceUtils.getBoolean(Add_Stamp_Screen.this.getBaseContext(), "CountrySelected", false));
                                }

                                public void onPostExecute(String address) {
                                    super.onPostExecute(address);
                                    if (address != null) {
                                        // The resolved address is saved as CurrentLocation, the
                                        // text this method and the null-fix branch fall back to.
                                        PreferenceUtils.putString(Add_Stamp_Screen.this, "CurrentLocation", address);
                                        Add_Stamp_Screen.this.locationStampView.setText(address);
                                        return;
                                    }
                                    Toast.makeText(Add_Stamp_Screen.this.getBaseContext(), "Please connect to internet to update your location", Toast.LENGTH_LONG).show();
                                }
                            }.execute();
                        } else {
                            Add_Stamp_Screen.this.locationStampView.setText(PreferenceUtils.getString(Add_Stamp_Screen.this, "CurrentLocation", ""));
                        }
                    }
                };
                // Once the GPS prompt has been declined, no tracker is started and the stored
                // address stays.
                if (!this.gpsDisabled) {
                    // A rotation shows the stamp again; the earlier tracker stops first.
                    if (this.locationTracker != null) {
                        this.locationTracker.stopLocationUpdates();
                    }
                    // The callback above is handed to a new tracker before the tracker is asked
                    // for a location.
                    this.locationTracker = new LocationTracker(this, locationCallback);
                    this.locationTracker.requestLocation();
                }
            } else {
                this.locationStampView.setText(PreferenceUtils.getString(this, "CustomLocation", ""));
            }
            this.locationStampView.post(new Runnable() {

                public void run() {
                    Add_Stamp_Screen.this.locationStampView.measure(0, 0);
                    Add_Stamp_Screen.this.locationStampHeight = Add_Stamp_Screen.this.locationStampView.getMeasuredHeight();
                    Add_Stamp_Screen.this.locationStampWidth = Add_Stamp_Screen.this.locationStampView.getMeasuredWidth();
                    // Anchors the stamp 30 px left of the image's right edge and 25 px above its
                    // bottom. photoXMax is in screen terms, while photoYMax is relative to the
                    // image. Example: photoLeft 40, photoTop 100, photoWidth 1000, photoHeight 800
                    // and a 200x50 horizontal view. photoXMax is 1010, xPos 810, and photoYMax 775
                    // then 725. So locationStampX is 770, locationStampY is 725, and the view goes
                    // to (810, 775).
                    float photoXMax = (Add_Stamp_Screen.this.photoWidth - 30.0f) + Add_Stamp_Screen.this.photoLeft;
                    int photoYMax = (int) (Add_Stamp_Screen.this.photoHeight - 25.0f);
                    int orientation = Add_Stamp_Screen.this.locationOrientation;
                    int xPos = (int) photoXMax - Add_Stamp_Screen.this.locationStampWidth;
                    if (orientation == 0) {
                        photoYMax -= Add_Stamp_Screen.this.locationStampHeight;
                    }
                    // Stored before the vertical shift below, so for a vertical stamp X names the
                    // view's right edge. Y is the view's bottom relative to the image, matching
                    // what TouchDragListener stores.
                    Add_Stamp_Screen.this.locationStampX = xPos - (int) Add_Stamp_Screen.this.photoLeft;
                    Add_Stamp_Screen.this.locationStampY = photoYMax;
                    int yPos = (int) (photoYMax - Add_Stamp_Screen.this.locationStampHeight + Add_Stamp_Screen.this.photoTop);
                    if (orientation == 1) {
                        xPos -= Add_Stamp_Screen.this.locationStampWidth;
                    }
                    Add_Stamp_Screen.this.locationStampView.setY(yPos);
                    Add_Stamp_Screen.this.locationStampView.setX(xPos);
                    // Color and visibility are applied in the posted step, so the view appears
                    // only once it is positioned.
                    Add_Stamp_Screen.this.locationStampView.setTextColor(PreferenceUtils.getInt(Add_Stamp_Screen.this.getBaseContext(), "LocationStampColor", Color.parseColor("#FF9800")));
                    Add_Stamp_Screen.this.locationStampView.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        this.locationStampView.setVisibility(View.GONE);
    }

    /**
     * Shows the saved logo bitmap when tag_add_logo is set; otherwise it hides the logo. The logo
     * is pinned 30 px in from the image's left and 25 px down from its top, so logoX and logoY
     * start at exactly 30 and 25. Like the text stamps, positioning is posted.
     */
    public void showLogoStamp() {
        if (PreferenceUtils.getBoolean(this, "tag_add_logo", false)) {
            this.logoView.setOnTouchListener(new TouchDragListener());
            this.logoView.setImageBitmap(PreferenceUtils.getBitmap(this, "tag_logo"));
            this.logoView.post(new Runnable() {

                public void run() {
                    int left = 30 + (int) Add_Stamp_Screen.this.photoLeft;
                    int top = 25 + (int) Add_Stamp_Screen.this.photoTop;
                    Add_Stamp_Screen.this.logoX = left - (int) Add_Stamp_Screen.this.photoLeft;
                    Add_Stamp_Screen.this.logoY = top - (int) Add_Stamp_Screen.this.photoTop;
                    Add_Stamp_Screen.this.logoView.setY(top);
                    Add_Stamp_Screen.this.logoView.setX(left);
                    Add_Stamp_Screen.this.logoView.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        this.logoView.setVisibility(View.GONE);
    }

    /**
     * Shows the signature stamp when SignatureStampEnabled is set; otherwise it hides the current
     * signature view. It picks the horizontal or vertical view by signatureOrientation, hides the
     * other, and applies the stored font, size and text, which defaults to Signature.
     */
    public void showSignatureStamp() {
        if (PreferenceUtils.getBoolean(this, "SignatureStampEnabled", false)) {
            if (this.signatureOrientation == 0) {
                this.signatureStampView = findViewById(R.id.txtSignatureStamp);
                findViewById(R.id.txtVerticalSignatureStamp).setVisibility(View.GONE);
            } else {
                this.signatureStampView = findViewById(R.id.txtVerticalSignatureStamp);
                findViewById(R.id.txtSignatureStamp).setVisibility(View.GONE);
            }
            this.signatureStampView.setOnTouchListener(new TouchDragListener());
            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "SignatureFontFormat", "OpenSans-Regular.ttf"), this.signatureStampView);
            this.signatureStampView.setTextSize(PreferenceUtils.getInt(this, "SignatureFontSize", 14));
            this.signatureStampView.setText(PreferenceUtils.getString(this, "SignatureStampText", "Signature"));
            this.signatureStampView.post(new Runnable() {

                public void run() {
                    Add_Stamp_Screen.this.signatureStampView.measure(0, 0);
                    Add_Stamp_Screen.this.signatureStampHeight = Add_Stamp_Screen.this.signatureStampView.getMeasuredHeight();
                    Add_Stamp_Screen.this.signatureStampWidth = Add_Stamp_Screen.this.signatureStampView.getMeasuredWidth();
                    float photoXMax = (Add_Stamp_Screen.this.photoWidth - 30.0f) + Add_Stamp_Screen.this.photoLeft;
                    int photoYMax = (int) (Add_Stamp_Screen.this.photoHeight - 25.0f);
                    int orientation = Add_Stamp_Screen.this.signatureOrientation;
                    // Uses the same anchor as the location stamp but sits 40 px further in: upward
                    // when horizontal, leftward when vertical. Example: photoWidth 1000, photoLeft
                    // 40, photoHeight 800 and a 150x40 horizontal view. xPos is 860 and photoYMax
                    // is 775 - 40 - 40 = 695, so signatureStampX is 820 and signatureStampY is
                    // 695.
                    int xPos = (int) photoXMax - Add_Stamp_Screen.this.signatureStampWidth;
                    if (orientation == 0) {
                        photoYMax -= Add_Stamp_Screen.this.signatureStampHeight;
                        photoYMax -= 40;
                    } else {
                        xPos -= 40;
                    }
                    // As with location, X is taken before the vertical view shifts left by its
                    // width, so it stays the right edge.
                    Add_Stamp_Screen.this.signatureStampX = xPos - (int) Add_Stamp_Screen.this.photoLeft;
                    Add_Stamp_Screen.this.signatureStampY = photoYMax;
                    int yPos = (int) (photoYMax - Add_Stamp_Screen.this.signatureStampHeight + Add_Stamp_Screen.this.photoTop);
                    if (orientation == 1) {
                        xPos -= Add_Stamp_Screen.this.signatureStampWidth;
                    }
                    Add_Stamp_Screen.this.signatureStampView.setY(yPos);
                    Add_Stamp_Screen.this.signatureStampView.setX(xPos);
                    Add_Stamp_Screen.this.signatureStampView.setTextColor(PreferenceUtils.getInt(Add_Stamp_Screen.this.getBaseContext(), "SignatureStampColor", Color.parseColor("#FF9800")));
                    Add_Stamp_Screen.this.signatureStampView.setVisibility(View.VISIBLE);
                }
            });
            return;
        }
        this.signatureStampView.setVisibility(View.GONE);
    }

    /**
     * Shows the date stamp when TimeStampEnabled is set; otherwise it hides the current date view.
     * It picks the horizontal or vertical view by dateOrientation and hides the other. The text is
     * the photo's own timestamp when imageData exists, otherwise the current time, formatted with
     * the stored TimeFormat pattern.
     */
    public void showDateStamp() {
        if (PreferenceUtils.getBoolean(this, "TimeStampEnabled", false)) {
            if (this.dateOrientation == 0) {
                this.dateStampView = findViewById(R.id.txtDateStamp);
                findViewById(R.id.txtVerticalDateStamp).setVisibility(View.GONE);
            } else {
                this.dateStampView = findViewById(R.id.txtVerticalDateStamp);
                findViewById(R.id.txtDateStamp).setVisibility(View.GONE);
            }
            this.dateStampView.setOnTouchListener(new TouchDragListener());
            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "TimeFontFormat", "OpenSans-Regular.ttf"), this.dateStampView);
            this.dateStampView.setTextSize(PreferenceUtils.getInt(this, "TimeFontSize", 14));
            long currentTime = System.currentTimeMillis();
            if (this.imageData != null) {
                currentTime = this.imageData.getTimestamp();
            }
            this.dateStampView.setText(DateFormatUtils.format(currentTime, PreferenceUtils.getString(this, "TimeFormat", "MMM dd,yyyy hh:mm:ss a")));
            this.dateStampView.post(new Runnable() {

                public void run() {
                    // The date sits lowest: its bottom is 25 px above the image bottom and its
                    // right edge 30 px in. Example: photoLeft 40, photoTop 100, photoWidth 1000,
                    // photoHeight 800 and a 300x40 horizontal view. xPos is 710, dateStampX 670
                    // and dateStampY 775, and the view goes to (710, 835).
                    Add_Stamp_Screen.this.dateStampView.measure(0, 0);
                    Add_Stamp_Screen.this.dateStampHeight = Add_Stamp_Screen.this.dateStampView.getMeasuredHeight();
                    Add_Stamp_Screen.this.dateStampWidth = Add_Stamp_Screen.this.dateStampView.getMeasuredWidth();
                    float photoXMax = (Add_Stamp_Screen.this.photoWidth - 30.0f) + Add_Stamp_Screen.this.photoLeft;
                    int orientation = Add_Stamp_Screen.this.dateOrientation;
                    // For a vertical stamp, dateStampX comes from photoXMax itself, the view's
                    // right edge, and the view then moves left by its width.
                    int xPos = (int) photoXMax;
                    if (orientation == 0) {
                        xPos -= Add_Stamp_Screen.this.dateStampWidth;
                    }
                    Add_Stamp_Screen.this.dateStampX = (int) (xPos - Add_Stamp_Screen.this.photoLeft);
                    Add_Stamp_Screen.this.dateStampY = (int) (Add_Stamp_Screen.this.photoHeight - 25.0f);
                    int yPos = (int) ((int) (Add_Stamp_Screen.this.photoHeight - 25.0f) - Add_Stamp_Screen.this.dateStampHeight + Add_Stamp_Screen.this.photoTop);
                    if (orientation == 1) {
                        xPos -= Add_Stamp_Screen.this.dateStampWidth;
                    }
                    Add_Stamp_Screen.this.dateStampView.setY(yPos);
                    Add_Stamp_Screen.this.dateStampView.setX(xPos);
                }
            });
            // Unlike location and signature, color and visibility are set here rather than in the
            // posted step, so the view shows before it is positioned.
            this.dateStampView.setTextColor(PreferenceUtils.getInt(this, "TimeStampColor", Color.parseColor("#FF9800")));
            this.dateStampView.setVisibility(View.VISIBLE);
            return;
        }
        this.dateStampView.setVisibility(View.GONE);
    }

    /**
     * Builds the screen, then gets a photo in one of two ways. With the image_data extra it loads
     * the photo at once. Otherwise, if storage permission is already held, it opens the picker; if
     * permission still has to be granted, onRequestPermissionsResult starts the picker instead.
     * The AdjustStampType extra picks which text stamp starts selected with a dotted outline.
     */
    public void onCreate(Bundle savedInstanceState) {
        int adjustStampBtnType;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_add_stamp);
        setupToolbar();
        initViews();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("image_data")) {
            this.imageData = (StampImage) intent.getParcelableExtra("image_data");
            new ImageLoadTask().execute();
        } else if (PermissionHelper.checkPermissions(this, "Allow access to storage to add stamp on photo.", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101)) {
            pickImage();
        }
        // Set before the image loads; the ImageLoadTask placement replaces it with the measured
        // top.
        this.photoTop = -LocationUtils.getTopOffset(this);
        setupToolbar();
        if (intent != null) {
            adjustStampBtnType = intent.getIntExtra("AdjustStampType", 0);
        } else {
            adjustStampBtnType = 0;
        }
        // A value of 0, or no extra, selects the date stamp; 1 selects the signature and 2 the
        // location. Any other value outlines nothing and leaves selectedViewId at 0. Both
        // orientations of the family get the outline. The ids come from the fields initViews
        // bound, so the horizontal views are selected.
        if (adjustStampBtnType != 0) {
            if (adjustStampBtnType == 1) {
                findViewById(R.id.txtSignatureStamp).setBackgroundResource(R.drawable.dotted_bg);
                findViewById(R.id.txtVerticalSignatureStamp).setBackgroundResource(R.drawable.dotted_bg);
                this.selectedViewId = this.signatureStampView.getId();
            } else if (adjustStampBtnType == 2) {
                findViewById(R.id.txtLocationStamp).setBackgroundResource(R.drawable.dotted_bg);
                findViewById(R.id.txtVerticalLocationStamp).setBackgroundResource(R.drawable.dotted_bg);
                this.selectedViewId = this.locationStampView.getId();
            }
        } else {
            findViewById(R.id.txtDateStamp).setBackgroundResource(R.drawable.dotted_bg);
            findViewById(R.id.txtVerticalDateStamp).setBackgroundResource(R.drawable.dotted_bg);
            this.selectedViewId = this.dateStampView.getId();
        }
    }

    /**
     * Drags a stamp inside the photo bounds and keeps its position relative to the photo.
     */
    private final class TouchDragListener implements View.OnTouchListener {
        private TouchDragListener() {
        }

        /**
         * Always returns true, so the stamp keeps getting the gesture's later events and the
         * view's own touch handling does not run.
         */
        public boolean onTouch(View view, MotionEvent event) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            // Masks off the pointer index. Actions other than ACTION_DOWN and ACTION_MOVE are
            // consumed without effect.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // The new top-left is the raw finger position plus the grip offset, clamped so
                    // the whole view stays within the image. With photoLeft 40, photoWidth 1000
                    // and a 200 px wide view, newX 900 gives a right edge of 1100, past 1040, so
                    // newX becomes 840. A newX of 10 becomes 40.
                    int newX = rawX + Add_Stamp_Screen.this.touchOffsetX;
                    int newY = rawY + Add_Stamp_Screen.this.touchOffsetY;
                    // Measures with an unspecified size, so the clamp uses the view's natural
                    // size.
                    view.measure(0, 0);
                    if (newX < Add_Stamp_Screen.this.photoLeft) {
                        newX = (int) Add_Stamp_Screen.this.photoLeft;
                    } else if (view.getMeasuredWidth() + newX > Add_Stamp_Screen.this.photoLeft + Add_Stamp_Screen.this.photoWidth) {
                        newX = (int) (Add_Stamp_Screen.this.photoLeft + Add_Stamp_Screen.this.photoWidth - view.getMeasuredWidth());
                    }
                    if (newY < Add_Stamp_Screen.this.photoTop) {
                        newY = (int) Add_Stamp_Screen.this.photoTop;
                    } else if (view.getMeasuredHeight() + newY > Add_Stamp_Screen.this.photoTop + Add_Stamp_Screen.this.photoHeight) {
                        newY = (int) (Add_Stamp_Screen.this.photoTop + Add_Stamp_Screen.this.photoHeight - view.getMeasuredHeight());
                    }
                    // A zero-duration animation moves the view at once.
                    view.animate().x(newX).y(newY).setDuration(0).start();
                    // Converts to image-relative values; stampY is the view's bottom edge, used as
                    // the text baseline on save. The logo keeps its top edge instead. Vertical
                    // text stamps add the width so X is the right edge, the same convention the
                    // show methods use.
                    int stampX = (int) (newX - Add_Stamp_Screen.this.photoLeft);
                    int stampY = (int) (newY - Add_Stamp_Screen.this.photoTop) + view.getMeasuredHeight();
                    switch (view.getId()) {
                        case R.id.ivLogo:
                            Add_Stamp_Screen.this.logoX = stampX;
                            Add_Stamp_Screen.this.logoY = stampY - view.getMeasuredHeight();
                            return true;
                        case R.id.txtDateStamp:
                        case R.id.txtVerticalDateStamp:
                            if (Add_Stamp_Screen.this.dateOrientation == 1) {
                                stampX += view.getMeasuredWidth();
                            }
                            Add_Stamp_Screen.this.dateStampX = stampX;
                            Add_Stamp_Screen.this.dateStampY = stampY;
                            return true;
                        case R.id.txtLocationStamp:
                        case R.id.txtVerticalLocationStamp:
                            if (Add_Stamp_Screen.this.locationOrientation == 1) {
                                stampX += view.getMeasuredWidth();
                            }
                            Add_Stamp_Screen.this.locationStampX = stampX;
                            Add_Stamp_Screen.this.locationStampY = stampY;
                            return true;
                        case R.id.txtSignatureStamp:
                        case R.id.txtVerticalSignatureStamp:
                            if (Add_Stamp_Screen.this.signatureOrientation == 1) {
                                stampX += view.getMeasuredWidth();
                            }
                            Add_Stamp_Screen.this.signatureStampX = stampX;
                            Add_Stamp_Screen.this.signatureStampY = stampY;
                            return true;
                        default:
                            return true;
                    }
                }
            } else {
                // Touch down on a text stamp makes it the rotation target and moves the dotted
                // outline to it. Both views of its family get the outline, and the other two
                // families' current views lose theirs. The logo can be dragged but is never
                // selected.
                if (view.getId() != R.id.ivLogo) {
                    Add_Stamp_Screen.this.selectedViewId = view.getId();
                    int selected = Add_Stamp_Screen.this.selectedViewId;
                    if (selected != R.id.txtDateStamp && selected != R.id.txtVerticalDateStamp) {
                        if (selected != R.id.txtLocationStamp && selected != R.id.txtVerticalLocationStamp) {
                            Add_Stamp_Screen.this.findViewById(R.id.txtSignatureStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Add_Stamp_Screen.this.findViewById(R.id.txtVerticalSignatureStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Add_Stamp_Screen.this.dateStampView.setBackgroundResource(0);
                            Add_Stamp_Screen.this.locationStampView.setBackgroundResource(0);
                            view.setBackgroundResource(R.drawable.dotted_bg);
                        } else {
                            Add_Stamp_Screen.this.findViewById(R.id.txtLocationStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Add_Stamp_Screen.this.findViewById(R.id.txtVerticalLocationStamp).setBackgroundResource(R.drawable.dotted_bg);
                            Add_Stamp_Screen.this.signatureStampView.setBackgroundResource(0);
                            Add_Stamp_Screen.this.dateStampView.setBackgroundResource(0);
                            view.setBackgroundResource(R.drawable.dotted_bg);
                        }
                    } else {
                        Add_Stamp_Screen.this.findViewById(R.id.txtDateStamp).setBackgroundResource(R.drawable.dotted_bg);
                        Add_Stamp_Screen.this.findViewById(R.id.txtVerticalDateStamp).setBackgroundResource(R.drawable.dotted_bg);
                        Add_Stamp_Screen.this.signatureStampView.setBackgroundResource(0);
                        Add_Stamp_Screen.this.locationStampView.setBackgroundResource(0);
                        view.setBackgroundResource(R.drawable.dotted_bg);
                    }
                }
                // Grip offset between the view's position and the finger, added back on every
                // move.
                Add_Stamp_Screen.this.touchOffsetX = (int) (view.getX() - event.getRawX());
                Add_Stamp_Screen.this.touchOffsetY = (int) (view.getY() - event.getRawY());
            }
            return true;
        }
    }

    /**
     * Draws every enabled stamp into photoBitmap at full resolution, writes the bitmap to a file
     * and shows the follow-up dialog. Positions map by proportion: with photoWidth 1000 and a 4000
     * px wide bitmap, a dateStampX of 670 lands at 2680. With no photo loaded, it reports an error
     * and closes the screen.
     */
    public void saveStampedPhoto() {
        if (this.photoBitmap == null) {
            Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        File outputFile = LocationUtils.getOutputFile(1);
        Canvas canvas = new Canvas(this.photoBitmap);
        // The shadow is opaque black with a 10 px blur and a 10 px offset.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(10.0f, 10.0f, 10.0f, Color.BLACK);
        // Scale from on-screen photo size to the real bitmap size
        float stampRatio = (this.photoBitmap.getHeight() > this.photoBitmap.getWidth() ? (float) this.photoBitmap.getHeight() / this.photoHeight : (float) this.photoBitmap.getWidth() / this.photoWidth);
        // One Paint is reused for every text stamp. Typeface, size and color are reset for each
        // stamp, while the shadow set above applies to all three.
        if (PreferenceUtils.getBoolean(this, "TimeStampEnabled", false)) {
            String fontFormat = PreferenceUtils.getString(this, "TimeFontFormat", "OpenSans-Regular.ttf");
            Typeface typeface = FontHolder.timeTypeface;
            // A name ending in .ttf loads that file from the assets fonts folder. Any other name
            // keeps the typeface FontHolder holds for this stamp.
            if (fontFormat.endsWith(".ttf")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fontFormat);
            }
            paint.setTypeface(typeface);
            // Text size is the stored dp size in screen pixels, cut to an integer, then scaled by
            // stampRatio, which uses the bitmap's longer side. For example, 14 dp at density 2 is
            // 28 px; a 4000x3000 bitmap shown 1000 px wide gives a ratio of 4, so the size is 112
            // px.
            paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferenceUtils.getInt(this, "TimeFontSize", 14), getResources().getDisplayMetrics()) * stampRatio);
            paint.setColor(PreferenceUtils.getInt(this, "TimeStampColor", Color.parseColor("#FF9800")));
            Rect rect = new Rect();
            String dateStampText = this.dateStampView.getText().toString();
            paint.getTextBounds(dateStampText, 0, dateStampText.length(), rect);
            // Y is the stored bottom edge scaled the same way, and drawText treats it as the
            // baseline.
            float dateX = this.dateStampX / this.photoWidth * this.photoBitmap.getWidth();
            float dateY = this.dateStampY / this.photoHeight * this.photoBitmap.getHeight();
            // A vertical stamp rotates the canvas -90 degrees about the anchor, so the text runs
            // upward from it. Save and restore keep the rotation from reaching later stamps.
            if (this.dateOrientation == 1) {
                canvas.save();
                canvas.rotate(-90.0f, dateX, dateY);
            }
            canvas.drawText(dateStampText, dateX, dateY, paint);
            if (this.dateOrientation == 1) {
                canvas.restore();
            }
        }
        if (PreferenceUtils.getBoolean(this, "SignatureStampEnabled", false)) {
            String signatureFontFormat = PreferenceUtils.getString(this, "SignatureFontFormat", "OpenSans-Regular.ttf");
            Typeface signatureTypeface = FontHolder.signatureTypeface;
            if (signatureFontFormat.endsWith(".ttf")) {
                signatureTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + signatureFontFormat);
            }
            paint.setTypeface(signatureTypeface);
            paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferenceUtils.getInt(this, "SignatureFontSize", 14), getResources().getDisplayMetrics()) * stampRatio);
            Rect signatureRect = new Rect();
            String signatureStampViewText = this.signatureStampView.getText().toString();
            paint.getTextBounds(signatureStampViewText, 0, signatureStampViewText.length(), signatureRect);
            paint.setColor(PreferenceUtils.getInt(this, "SignatureStampColor", Color.parseColor("#FF9800")));
            float signatureX = this.signatureStampX / this.photoWidth * this.photoBitmap.getWidth();
            float signatureY = this.signatureStampY / this.photoHeight * this.photoBitmap.getHeight();
            if (this.signatureOrientation == 1) {
                canvas.save();
                canvas.rotate(-90.0f, signatureX, signatureY);
            }
            canvas.drawText(signatureStampViewText, signatureX, signatureY, paint);
            if (this.signatureOrientation == 1) {
                canvas.restore();
            }
        }
        // The logo is drawn at its scaled top-left, resized by stampRatio and with a fresh Paint,
        // so it gets no text shadow. Stamps draw in the order date, signature, logo, location, and
        // later ones cover earlier ones where they overlap.
        if (PreferenceUtils.getBoolean(this, "tag_add_logo", false) && PreferenceUtils.getBitmap(this, "tag_logo") != null) {
            float logoLeft = this.logoX / this.photoWidth * this.photoBitmap.getWidth();
            float logoTop = this.logoY / this.photoHeight * this.photoBitmap.getHeight();
            Bitmap logo = PreferenceUtils.getBitmap(this, "tag_logo");
            canvas.drawBitmap(Bitmap.createScaledBitmap(logo, (int) (logo.getWidth() * stampRatio), (int) (logo.getHeight() * stampRatio), false), logoLeft, logoTop, new Paint());
        }
        if (PreferenceUtils.getBoolean(this, "LocationStampEnabled", false)) {
            String locationFormat = PreferenceUtils.getString(this, "LocationFontFormat", "OpenSans-Regular.ttf");
            Typeface locationTypeface = FontHolder.locationTypeface;
            if (locationFormat.endsWith(".ttf")) {
                locationTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + locationFormat);
            }
            paint.setTypeface(locationTypeface);
            paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PreferenceUtils.getInt(this, "LocationFontSize", 14), getResources().getDisplayMetrics()) * stampRatio);
            Rect locationRect = new Rect();
            String locationStampViewText = this.locationStampView.getText().toString();
            paint.getTextBounds(locationStampViewText, 0, locationStampViewText.length(), locationRect);
            paint.setColor(PreferenceUtils.getInt(this, "LocationStampColor", Color.parseColor("#FF9800")));
            float locationX = this.locationStampX / this.photoWidth * this.photoBitmap.getWidth();
            float locationY = this.locationStampY / this.photoHeight * this.photoBitmap.getHeight();
            if (this.locationOrientation == 1) {
                canvas.save();
                canvas.rotate(-90.0f, locationX, locationY);
            }
            canvas.drawText(locationStampViewText, locationX, locationY, paint);
            if (this.locationOrientation == 1) {
                canvas.restore();
            }
        }
        // When no output file is available, nothing is written; the spinner hides and a toast asks
        // the user to try again.
        if (outputFile == null || outputFile.getAbsolutePath() == null) {
            this.progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Unable to save image, Please try again later.", Toast.LENGTH_LONG).show();
            return;
        }
        // Writes the bitmap to the file, then asks LocationUtils.scanMedia to index that path.
        LocationUtils.saveBitmap(this.photoBitmap, outputFile.getAbsolutePath());
        LocationUtils.scanMedia(this, outputFile.getAbsolutePath());
        this.progressBar.setVisibility(View.GONE);
        // Once the user has ticked don't show again, a toast replaces the dialog and the screen
        // closes.
        if (PreferenceUtils.getBoolean(this, "dont_show_again", false)) {
            Toast.makeText(this, "Photo saved successfully.", Toast.LENGTH_LONG).show();
            onBackPressed();
            return;
        }
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.stamp_sucess, null);
        final CheckBox cbDontShowAgain = dialogView.findViewById(R.id.cbDontShow);
        // Skips the dialog when the activity is already finishing, since its window is going away.
        if (!isFinishing()) {
            DialogUtils.showDialog(this, dialogView, -1, R.string.add_more_stamp, R.string.done, new DialogInterface.OnClickListener() {

                // Add more stamp: dismisses the dialog and, when storage permission is held,
                // starts another pick, whose photo loads through onActivityResult. The checkbox
                // state is saved either way.
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    boolean permitted = PermissionHelper.checkPermissions(Add_Stamp_Screen.this, "Allow access to storage to add stamp on photo.", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
                    if (permitted) {
                        Add_Stamp_Screen.this.pickImage();
                    }
                    PreferenceUtils.putBoolean(Add_Stamp_Screen.this, "dont_show_again", cbDontShowAgain.isChecked());
                }
            }).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                // Done: this listener replaces the negative button's own. It stores the checkbox
                // state and leaves the screen.
                public void onClick(View v) {
                    PreferenceUtils.putBoolean(Add_Stamp_Screen.this, "dont_show_again", cbDontShowAgain.isChecked());
                    Add_Stamp_Screen.this.onBackPressed();
                }
            });
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Opens a chooser for any image type through GET_CONTENT and waits for the result.
     */
    public void pickImage() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("image/*");
        Intent pickIntent = new Intent("android.intent.action.PICK");
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent chooserIntent = Intent.createChooser(intent, "Select Image");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[0]);
        // Request code 2 is handled in onActivityResult; 1 is the tracker's GPS prompt.
        startActivityForResult(chooserIntent, 2);
    }

    /**
     * Inflates the toolbar menu; its item clicks reach onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_logo_user, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the first result is checked, since each request here asks for one storage permission. A
     * denial starts no picker.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101 is the code used by both storage permission requests here.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the picker from pickImage. LocationUtils.getImageData turns the returned Uri
        // into imageData before ImageLoadTask loads it. An OK result with no Uri does nothing.
        if (requestCode == 2) {
            // On RESULT_OK the chosen image is loaded from the returned Uri. A cancelled pick
            // leaves the screen.
            if (resultCode == RESULT_OK) {
                if (!(data == null || data.getData() == null)) {
                    this.imageData = LocationUtils.getImageData(this, data.getData());
                    new ImageLoadTask().execute();
                }
            } else if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }

        // Code 1: a declined GPS prompt shows a hint and sets gpsDisabled. An accepted one asks
        // the current tracker for a location again.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, R.string.please_enable_gps_to_update_locatioon, Toast.LENGTH_LONG).show();
                this.gpsDisabled = true;
            } else {
                if (this.locationTracker != null) {
                    this.locationTracker.requestLocation();
                }
            }
        }

    }

    /**
     * Uses the layout's toolbar as the action bar with the up arrow shown; onSupportNavigateUp
     * handles the arrow.
     */
    public void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.add_stamp_on_photo);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Stops updates from the last tracker that showLocationStamp started.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.locationTracker != null) {
            this.locationTracker.stopLocationUpdates();
        }
    }
}
