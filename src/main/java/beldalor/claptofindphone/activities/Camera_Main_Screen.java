/*
 * Runs the stamp camera screen: a live preview with time, signature, logo and location stamps laid
 * over it, photo capture, and saving each photo in the background with the current date and
 * location text. Almost all state is shared through PreferenceUtils keys: stamp on/off flags,
 * fonts, colours and stored positions, the flash mode, and the chosen aspect ratio and picture
 * size. Opening the camera in onResume fires onCameraOpened, which stores the camera's options and
 * then rebuilds every stamp. A click or a volume key captures, onPictureTaken hands the JPEG bytes
 * to SaveImageTask, and the saved file is shown as a thumbnail.
 */
package beldalor.claptofindphone.activities;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import listeners.LocationCallback;

import com.bumptech.glide.Glide;
import com.otaliastudios.cameraview.AspectRatio;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Gesture;
import com.otaliastudios.cameraview.GestureAction;
import com.otaliastudios.cameraview.SessionType;
import com.otaliastudios.cameraview.Size;
import com.otaliastudios.cameraview.SizeSelector;

import com.bumptech.glide.request.RequestOptions;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import gps.LocationTracker;

import beldalor.claptofindphone.GalleryWall.SavedImageTab;
import beldalor.claptofindphone.R;
import beldalor.claptofindphone.skyline.AnalyticsTracker;
import beldalor.claptofindphone.utils.DateFormatUtils;
import beldalor.claptofindphone.utils.LocationUtils;
import beldalor.claptofindphone.utils.PermissionHelper;
import beldalor.claptofindphone.utils.PreferenceUtils;

/**
 * Clicks from every bound control arrive here through onClick. The LocationCallback method the
 * activity implements is left empty, because location fixes go to an anonymous callback built in
 * updateLocationStamp.
 */
public class Camera_Main_Screen extends AppCompatActivity implements LocationCallback, View.OnClickListener
{
    public ImageView flashButton;
    private final int kind = 1;
    public int locationOrientation = 0;
    /**
     * Capture gate for takePicture. It is set when the camera opens or a picture arrives, and
     * cleared once a capture starts, so taps made before the JPEG comes back are ignored.
     */
    public boolean pictureReady = false;
    public int signatureOrientation = 0;
    public int timeOrientation = 0;
    int signatureStampWidth;
    int signatureStampHeight;
    int locationStampWidth;
    int locationStampHeight;
    int timeStampWidth;
    int timeStampHeight;
    /**
     * Read from preferences each time the camera opens. When true, every stamp view is set to GONE
     * instead of VISIBLE after it is positioned.
     */
    boolean hideStampWhileCapture;
    ProgressBar progressBar;
    LocationTracker locationFinder;
    TextView locationStampView;
    TextView timeStampView;
    CameraView cameraView;
    TextView signatureStampView;
    ImageView logoView;
    ImageView capturedImageView;
    ImageView fullScreenView;
    /**
     * Set once the GPS prompt is refused. While it is set, updateLocationStamp no longer creates a
     * LocationTracker, though the cached or custom location text is still shown.
     */
    boolean locationDenied = false;
    /**
     * Date pattern for the live time stamp; onResume replaces it with the saved TimeFormat
     * preference, using the same default.
     */
    String timeFormat = "MMM dd,yyyy hh:mm:ss a";
    Timer timeTimer;
    /**
     * Built on the thread that creates the activity, so messages sent from the Timer thread are
     * handled there. Message 1 rewrites the time stamp in the current format; other codes are
     * ignored.
     */
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    timeStampView.setText(DateFormatUtils.formatCurrentTime(timeFormat));
                    break;
                }
            }
        }
    };
    /**
     * Receives camera events. An open marks the camera ready and rebuilds the overlay, and a
     * finished picture is passed on to be saved.
     */
    CameraListener cameraListener = new CameraListener() {
        @Override
        public void onCameraOpened(CameraOptions cameraOptions) {
            super.onCameraOpened(cameraOptions);
            pictureReady = true;
            // The rest runs 100 ms later on the view's queue. It reads the preview's current width
            // and height, which the stamp placement below depends on.
            cameraView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraOptions != null) {
                        Gson gson = new Gson();
                        // The supported ratios and sizes are stored as JSON only when Gson gives
                        // non-empty text, so an earlier stored list is kept otherwise.
                        String aspectsJson = gson.toJson(cameraOptions.getSupportedPictureAspectRatios());
                        if (!TextUtils.isEmpty(aspectsJson)) {
                            PreferenceUtils.putString(getBaseContext(), "support_asect_ratio", aspectsJson);
                        }
                        String sizesJson = gson.toJson(cameraOptions.getSupportedPictureSizes());

                        if (!TextUtils.isEmpty(sizesJson)) {
                            PreferenceUtils.putString(getBaseContext(), "support_resolutions", sizesJson);
                        }

                        // The flash control is shown only when the camera reports exactly four
                        // supported flash modes. Any other count hides it.
                        if (cameraOptions.getSupportedFlash().size() == 4) {
                            flashButton.setVisibility(View.VISIBLE);
                        } else {
                            flashButton.setVisibility(View.GONE);
                        }
                    } else if (!cameraView.getFacing().equals(Facing.FRONT)) {
                        flashButton.setVisibility(View.VISIBLE);
                    } else {
                        flashButton.setVisibility(View.GONE);
                    }
                    cameraView.measure(0, 0);
                    int previewHeight = cameraView.getHeight();
                    PreferenceUtils.putInt(Camera_Main_Screen.this, "PreviewWidth", cameraView.getWidth());
                    PreferenceUtils.putInt(getBaseContext(), "PreviewHeight", previewHeight);
                    hideStampWhileCapture = PreferenceUtils.getBoolean(Camera_Main_Screen.this, "hide_stamp_while_capture", false);
                    // Every stamp reads hideStampWhileCapture, so it is loaded just above, before
                    // the four stamps are rebuilt.
                    updateTimeStamp();
                    updateSignatureStamp();
                    updateLogoStamp();
                    updateLocationStamp();
                }
            }, 100);
        }

        @Override
        public void onPictureTaken(byte[] jpeg) {
            super.onPictureTaken(jpeg);
            pictureReady = true;
            if (PermissionHelper.checkPermissions(Camera_Main_Screen.this, "Allow access to artphotoeffect and storage to capture and store photos", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101)) {
                saveImage(jpeg);
            }
        }
    };
    private String tag = Camera_Main_Screen.class.getSimpleName();
    private int flag = 0;

    /**
     * Plays a short press animation and a 200 ms capture flash on viewCapture. Then it asks for a
     * picture only if the camera exists and the last capture has finished.
     */
    private void takePicture(final View captureButton) {
        scaleView(captureButton, 0.9f, 1.0f);
        final View capturePreview = findViewById(R.id.viewCapture);
        capturePreview.setVisibility(View.VISIBLE);
        capturePreview.postDelayed(new Runnable() {
            @Override
            public void run() {
                capturePreview.setVisibility(View.GONE);
            }
        }, 200);
        if (cameraView != null && pictureReady) {
            cameraView.capturePicture();
            pictureReady = false;
        }
    }

    /**
     * Handles every clickable view except the capture button. Settings and the gallery open new
     * screens and log the screen open. Flip switches the camera facing and then reapplies the
     * picture-size selector, because that selector behaves differently for each facing.
     */
    private void onViewClicked(View clickedView) {
        int viewId = clickedView.getId();
        switch (viewId) {
            case R.id.imgCapturedImage:
                startActivity(new Intent(this, SavedImageTab.class));
                AnalyticsTracker.trackScreenOpen(this);
                break;
            case R.id.imgFlash:
                toggleFlash(this.cameraView);
                break;
            case R.id.imgFlipCamera:
                if (this.cameraView != null) {
                    this.cameraView.toggleFacing();
                    applyPictureSize();
                }

                // Start flip animation
                ObjectAnimator flipAnimation = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flip_animation);
                flipAnimation.setTarget(findViewById(R.id.imgFlipCamera));
                flipAnimation.setDuration(1000);
                flipAnimation.start();
                break;
            case R.id.imgSettings:
                startActivity(new Intent(this, Stamp_Setting_Screen.class));
                AnalyticsTracker.trackScreenOpen(this);
                break;
            case R.id.ivFullScreen:
                // Works as a toggle. If the saved ratio and size already equal the full-screen
                // pick, it switches to the largest 3:4 size; otherwise it applies the full-screen
                // pick. The icon tint changes to match.
                if (isSavedSelectionApplied()) {
                    applyThreeByFourSettings();
                    // Orange marks full-screen mode.
                    fullScreenView.setColorFilter(Color.WHITE);
                } else {
                    applyFullScreenSettings();
                    fullScreenView.setColorFilter(Color.parseColor("#FF9800"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the cached full-screen ratio if one is stored. Otherwise it tries the display's own
     * pixel ratio and falls back to 9:16. It gives null when the camera has no options yet or when
     * neither ratio is supported.
     */
    private AspectRatio selectFullScreenAspectRatio() {
        AspectRatio savedRatio = PreferenceUtils.getObject(this, "selected_full_screen_asect_ratio", AspectRatio.class);
        if (savedRatio != null) {
            return savedRatio;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AspectRatio currentRatio = AspectRatio.of(metrics.widthPixels, metrics.heightPixels);
        AspectRatio portraitRatio = AspectRatio.of(9, 16);
        if (cameraView.getCameraOptions() == null) {
            return null;
        }
        Set<AspectRatio> supportedRatios = cameraView.getCameraOptions().getSupportedPictureAspectRatios();
        // For example, when the display ratio is not in the supported set but 9:16 is, 9:16 is
        // chosen. When neither is supported, currentRatio stays null.
        if (!supportedRatios.contains(currentRatio)) {
            currentRatio = null;
            if (supportedRatios.contains(portraitRatio)) {
                currentRatio = portraitRatio;
            }
        }
        // The result is cached under its own key, so later calls skip the display and camera
        // checks. A null result is still written here.
        PreferenceUtils.putObject(this, "selected_full_screen_asect_ratio", currentRatio);
        return currentRatio;
    }

    /**
     * Returns the cached full-screen size when one exists. Otherwise it picks the largest
     * supported picture size that matches the given ratio and caches it. It returns null without
     * options, without a ratio, or when no size matches.
     */
    private Size selectFullScreenResolution(AspectRatio aspectRatio) {
        Size savedSize = PreferenceUtils.getObject(this, "selected_full_screen_resolutions", Size.class);
        if (savedSize != null) {
            return savedSize;
        }
        ArrayList<Size> availableSizes = new ArrayList<>();
        CameraOptions cameraOptions = cameraView.getCameraOptions();
        if (cameraOptions == null) {
            return null;
        }

        // The supported set is copied into a list before it is filtered. With a null aspectRatio,
        // nothing matches and the method returns null.
        for (Size size : new ArrayList<Size>(cameraOptions.getSupportedPictureSizes())) {
            if (aspectRatio != null && aspectRatio.matches(size)) {
                availableSizes.add(size);
            }
        }
        if (availableSizes.isEmpty()) {
            return null;
        }

        // Largest matching size first
        Collections.sort(availableSizes);
        // Size's natural order is ascending, so reversing the list puts the largest matching size
        // at index 0.
        Collections.reverse(availableSizes);
        PreferenceUtils.putObject(this, "selected_full_screen_resolutions", availableSizes.get(0));
        return availableSizes.get(0);
    }

    /**
     * Finds the controls and registers this activity as their click listener. For each of the
     * time, signature and location stamps, the stored orientation chooses between a horizontal
     * view (0) and a vertical view (any other value).
     */
    private void bindViews() {
        fullScreenView = findViewById(R.id.ivFullScreen);
        fullScreenView.setOnClickListener(this);
        capturedImageView = findViewById(R.id.imgCapturedImage);
        capturedImageView.setOnClickListener(this);
        flashButton = findViewById(R.id.imgFlash);
        flashButton.setOnClickListener(this);
        findViewById(R.id.imgFlipCamera).setOnClickListener(this);
        findViewById(R.id.imgCapture).setOnClickListener(this);
        findViewById(R.id.imgSettings).setOnClickListener(this);
        timeOrientation = PreferenceUtils.getInt(getBaseContext(), "TimeStampOrientation", 0);
        timeStampView = findViewById(timeOrientation == 0 ? R.id.txtDateStamp : R.id.txtVerticalDateStamp);
        signatureOrientation = PreferenceUtils.getInt(getBaseContext(), "SignatureStampOrientation", 0);
        signatureStampView = findViewById(signatureOrientation == 0 ? R.id.txtSignatureStamp : R.id.txtVerticalSignatureStamp);
        logoView = findViewById(R.id.ivLogo);
        locationOrientation = PreferenceUtils.getInt(getBaseContext(), "LocationStampOrientation", 0);
        locationStampView = findViewById(locationOrientation == 0 ? R.id.txtLocationStamp : R.id.txtVerticalLocationStamp);
        progressBar = findViewById(R.id.imageProgress);
    }

    /**
     * Tells whether full-screen mode is the active selection: the computed full-screen ratio and
     * size must equal the saved selected ratio and size. Calling it also computes and caches the
     * full-screen picks.
     */
    private boolean isSavedSelectionApplied() {
        AspectRatio fullScreenRatio = selectFullScreenAspectRatio();
        Size fullScreenResolution = selectFullScreenResolution(fullScreenRatio);

        if (fullScreenRatio != null && fullScreenResolution != null) {
            return fullScreenRatio.equals(PreferenceUtils.getObject(this, "selected_asect_ratio", AspectRatio.class))
                    && fullScreenResolution.equals(PreferenceUtils.getObject(this, "selected_resolutions", Size.class));
        }
        return false;
    }

    /**
     * Scales the view from fromScale to toScale about its centre over 200 ms. With fill-after, the
     * final scale stays in place once the animation ends.
     */
    private void scaleView(View view, Float fromScale, Float toScale) {
        ScaleAnimation scaleAnim = new ScaleAnimation(
                fromScale, toScale,
                fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(200);
        view.startAnimation(scaleAnim);
    }

    /**
     * Installs a size selector built from the saved ratio and size, and reads both when the
     * selector is built. With no saved size, nothing is installed and the camera keeps its current
     * selector.
     */
    private void applyPictureSize() {
        final Size savedSize = PreferenceUtils.getObject(this, "selected_resolutions", Size.class);
        final AspectRatio savedAspect = PreferenceUtils.getObject(this, "selected_asect_ratio", AspectRatio.class);
        if (savedSize != null) {
            this.cameraView.setPictureSize(new SizeSelector() {
                @Override
                public List<Size> select(List<Size> list) {
                    // The back camera always gets exactly the saved size. Any other facing gets
                    // sizes that match the saved ratio, largest first.
                    if (cameraView.getFacing() == Facing.BACK) {
                        ArrayList<Size> selectedSizes = new ArrayList<>();
                        selectedSizes.add(savedSize);
                        return selectedSizes;
                    }
                    ArrayList<Size> matchingSizes = new ArrayList<>();
                    CameraOptions cameraOptions = cameraView.getCameraOptions();
                    List<Size> allSizes = new ArrayList<>();
                    if (cameraOptions != null) {
                        allSizes = new ArrayList<>(cameraOptions.getSupportedPictureSizes());
                    }
                    for (Size size : allSizes) {
                        if (savedAspect != null && savedAspect.matches(size)) {
                            matchingSizes.add(size);
                        }
                    }
                    // If no size matches the saved ratio, or no ratio is saved, every supported
                    // size is returned, largest first. The list is empty when the camera has no
                    // options.
                    if (matchingSizes.isEmpty()) {
                        Collections.sort(allSizes);
                        Collections.reverse(allSizes);
                        return allSizes;
                    }
                    Collections.sort(matchingSizes);
                    Collections.reverse(matchingSizes);
                    return matchingSizes;
                }
            });
        }
    }

    /**
     * Makes the full-screen pick the saved selection, signals the change through LocationUtils and
     * reinstalls the selector. It then stops and starts the camera, so the session opens again
     * with the new size. It does nothing if either pick is null.
     */
    private void applyFullScreenSettings() {
        AspectRatio fullScreenRatio = selectFullScreenAspectRatio();
        Size fullScreenSize = selectFullScreenResolution(fullScreenRatio);
        if (fullScreenRatio != null && fullScreenSize != null) {
            PreferenceUtils.putObject(this, "selected_asect_ratio", fullScreenRatio);
            PreferenceUtils.putObject(this, "selected_resolutions", fullScreenSize);
            LocationUtils.notifyPictureSizeChanged(this);
            applyPictureSize();
            this.cameraView.stop();
            this.cameraView.start();
        }
    }

    /**
     * Saves the largest supported 3:4 picture size as the selection and restarts the camera, as
     * applyFullScreenSettings does. Without camera options or any 3:4 size, the saved selection is
     * left unchanged.
     */
    private void applyThreeByFourSettings() {
        AspectRatio threeByFourRatio = AspectRatio.of(3, 4);
        ArrayList<Size> fullSizes = new ArrayList<>();
        CameraOptions cameraOptions = cameraView.getCameraOptions();
        if (cameraOptions != null) {
            for (Size size : new ArrayList<Size>(cameraOptions.getSupportedPictureSizes())) {
                if (threeByFourRatio.matches(size)) {
                    fullSizes.add(size);
                }
            }
            if (!fullSizes.isEmpty()) {
                Collections.sort(fullSizes);
                Collections.reverse(fullSizes);
                PreferenceUtils.putObject(this, "selected_asect_ratio", threeByFourRatio);
                PreferenceUtils.putObject(this, "selected_resolutions", fullSizes.get(0));
                LocationUtils.notifyPictureSizeChanged(this);
                applyPictureSize();
                this.cameraView.stop();
                this.cameraView.start();
            }
        }
    }

    /**
     * Pinch is mapped to zoom and tap to focus with a marker, and the session is set to pictures
     * only. The listener attached here drives the camera-open and picture-taken flow.
     */
    private void setupCamera() {
        this.cameraView = findViewById(R.id.camera);
        this.cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        this.cameraView.mapGesture(Gesture.TAP, GestureAction.FOCUS_WITH_MARKER);
        this.cameraView.setSessionType(SessionType.PICTURE);
        this.cameraView.addCameraListener(this.cameraListener);
    }

    private void startTimeUpdates() {
        // First tick at once, then one per second at a fixed rate. Each camera open starts the
        // ticks again, so the earlier timer is cancelled first; onDestroy cancels the last.
        if (timeTimer != null) {
            timeTimer.cancel();
        }
        timeTimer = new Timer();
        // The task runs on the Timer's own thread, so it only sends message 1. The text itself is
        // then updated by timeHandler on the activity's thread.
        timeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timeHandler.sendMessage(timeHandler.obtainMessage(1));
            }
        }, 0, 1000);
    }

    /**
     * Cycles the flash OFF to ON, ON to AUTO, and AUTO or TORCH to OFF, updating the button icon
     * each time. The new mode is saved as 0 (off), 1 (on) or 2 (auto), the codes applyFlashMode
     * reads.
     */
    private void toggleFlash(CameraView camera) {
        if (camera != null) {
            int flashValue = 0;
            switch (camera.getFlash()) {
                case AUTO:
                case TORCH:
                    flashButton.setImageResource(R.drawable.ic_flash_off_white);
                    camera.setFlash(Flash.OFF);
                    flashValue = 0;
                    break;
                case ON:
                    flashButton.setImageResource(R.drawable.ic_flash_auto_white);
                    camera.setFlash(Flash.AUTO);
                    flashValue = 2;
                    break;
                case OFF:
                    flashButton.setImageResource(R.drawable.ic_flash_on_white);
                    camera.setFlash(Flash.ON);
                    flashValue = 1;
                    break;
            }
            PreferenceUtils.putInt(this, "FlashStatus", flashValue);
        }
    }

    /**
     * Shows the saved logo bitmap when the logo option is on. The view is positioned after layout
     * from stored top-left coordinates.
     */
    public void updateLogoStamp() {
        if (PreferenceUtils.getBoolean(this, "tag_add_logo", false)) {
            logoView.setImageBitmap(PreferenceUtils.getBitmap(this, "tag_logo"));
            logoView.post(new Runnable() {
                @Override
                public void run() {
                    int defaultMargin = 30;
                    int defaultBottomMargin = 25;
                    logoView.measure(0, 0);
                    int logoX = PreferenceUtils.getInt(getBaseContext(), "LogoXPosition", defaultMargin);
                    // The defaults put the logo 30 px from the left and 25 px above the preview's
                    // bottom edge. For a preview 1600 px tall and a logo 100 px tall, y is 1600 -
                    // 100 - 25 = 1475. The values are then saved back, so they stay fixed
                    // afterwards.
                    int logoY = PreferenceUtils.getInt(getBaseContext(), "LogoYPosition", cameraView.getHeight() - logoView.getMeasuredHeight() - defaultBottomMargin);
                    PreferenceUtils.putInt(getBaseContext(), "LogoXPosition", logoX);
                    PreferenceUtils.putInt(getBaseContext(), "LogoYPosition", logoY);
                    // Stored coordinates are relative to the preview, so the preview's own y
                    // offset is added before the view is placed.
                    logoView.setY((int) (logoY + cameraView.getY()));
                    logoView.setX(logoX);
                    logoView.setVisibility(hideStampWhileCapture ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            logoView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the location stamp, in the orientation chosen, when it is enabled. Either the device
     * location, turned into an address, or a typed-in custom place supplies the text. It also
     * saves the coordinates and places the view.
     */
    public void updateLocationStamp() {
        if (PreferenceUtils.getBoolean(this, "LocationStampEnabled", false)) {
            View invisibleView;
            locationOrientation = PreferenceUtils.getInt(getBaseContext(), "LocationStampOrientation", 0);
            // The view for the other orientation is hidden, so only one location stamp is ever
            // visible.
            if (locationOrientation == 0) {
                locationStampView = findViewById(R.id.txtLocationStamp);
                invisibleView = findViewById(R.id.txtVerticalLocationStamp);
            } else {
                locationStampView = findViewById(R.id.txtVerticalLocationStamp);
                invisibleView = findViewById(R.id.txtLocationStamp);
            }
            invisibleView.setVisibility(View.GONE);

            locationStampView.setTextSize(PreferenceUtils.getInt(this, "LocationFontSize", 14));

            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "LocationFontFormat", "OpenSans-Regular.ttf"), locationStampView);

            if (PreferenceUtils.getBoolean(this, "CurrentLocationSelected", true)) {
                // The cached address is shown at once, and a fresh fix replaces it later if
                // geocoding succeeds.
                locationStampView.setText(PreferenceUtils.getString(this, "CurrentLocation", ""));
                // On a fix, the address is looked up off the main thread, using the area, city,
                // state and country flags. A null result, including when there is no network,
                // leaves the text as it was and shows a toast.
                LocationCallback locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationReceived(final Location loc) {
                        if (loc != null) {
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                public String doInBackground(Void... voids) {
                                    if (!LocationUtils.isNetworkAvailable(getBaseContext())) {
                                        return null;
                                    }

                                    return LocationUtils.getAddress(getBaseContext(), loc.getLatitude(), loc.getLongitude(),
                                            PreferenceUtils.getBoolean(getBaseContext(), "AreaSelected", false),
                                            PreferenceUtils.getBoolean(getBaseContext(), "CitySelected", true),
                                            PreferenceUtils.getBoolean(getBaseContext(), "StateSelected", false),
                                            PreferenceUtils.getBoolean(getBaseContext(), "CountrySelected", false));
                                }

                                @Override
                                public void onPostExecute(String address) {
                                    super.onPostExecute(address);
                                    if (address != null) {
                                        PreferenceUtils.putString(Camera_Main_Screen.this, "CurrentLocation", address);
                                        locationStampView.setText(address);
                                    } else {
                                        Toast.makeText(getBaseContext(), "Please connect to internet to update your location", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }.execute();
                            // The coordinates are saved as soon as the fix arrives, before the
                            // address lookup has finished.
                            PreferenceUtils.putDouble(Camera_Main_Screen.this, "Longitude", loc.getLongitude());
                            PreferenceUtils.putDouble(Camera_Main_Screen.this, "Latitude", loc.getLatitude());
                            return;
                        }
                        // A null fix only shows the cached address again.
                        locationStampView.setText(PreferenceUtils.getString(Camera_Main_Screen.this, "CurrentLocation", ""));
                    }
                };

                // Any running tracker is stopped before the new one starts, so only one of them
                // delivers fixes.
                if (!locationDenied) {
                    // The earlier tracker stops before a new one takes its place.
                    if (locationFinder != null) {
                        locationFinder.stopLocationUpdates();
                    }
                    locationFinder = new LocationTracker(this, locationCallback);
                    locationFinder.requestLocation();
                }
            } else {
                locationStampView.setText(PreferenceUtils.getString(this, "CustomLocation", ""));
                // The custom place name is turned into an address on the calling thread. When no
                // address is found, both coordinates are saved as 0.0.
                Address addressResult = LocationUtils.getAddressFromLocationName(this, PreferenceUtils.getString(this, "CustomLocation", ""));
                if (addressResult != null) {
                    PreferenceUtils.putDouble(this, "Longitude", addressResult.getLongitude());
                    PreferenceUtils.putDouble(this, "Latitude", addressResult.getLatitude());
                } else {
                    PreferenceUtils.putDouble(this, "Longitude", 0.0);
                    PreferenceUtils.putDouble(this, "Latitude", 0.0);
                }
            }
            // Placement waits for layout. The stored x is the stamp's left edge when horizontal
            // and its right edge when vertical, and the stored y is its bottom edge relative to
            // the preview.
            locationStampView.post(new Runnable() {
                @Override
                public void run() {
                    int defaultMargin = 30;
                    int defaultBottomMargin = 25;
                    locationStampView.measure(0, 0);
                    locationStampHeight = locationStampView.getMeasuredHeight();
                    locationStampWidth = locationStampView.getMeasuredWidth();
                    int maxWidth = cameraView.getWidth() - defaultMargin;
                    int maxHeight = cameraView.getHeight() - defaultBottomMargin;
                    // For example, with a preview 1080 x 1600 and a stamp 300 x 50, a horizontal
                    // stamp defaults to x = 1080 - 30 - 300 = 750 and y = 1600 - 25 - 50 = 1525. A
                    // vertical stamp keeps y at 1575.
                    if (locationOrientation == 0) {
                        maxWidth -= locationStampWidth;
                        maxHeight -= locationStampHeight;
                    } else {
                        maxWidth -= locationStampWidth;
                    }
                    int xPos = PreferenceUtils.getInt(getBaseContext(), "LocationStampXPosition", maxWidth);
                    int yPos = PreferenceUtils.getInt(getBaseContext(), "LocationTimeStampYPosition", maxHeight);

                    // Keep a horizontal stamp inside the preview
                    if (locationOrientation != 1 && xPos + locationStampWidth > cameraView.getWidth()) {
                        xPos -= xPos + locationStampWidth - cameraView.getWidth();
                    }

                    PreferenceUtils.putInt(getBaseContext(), "LocationStampXPosition", xPos);
                    PreferenceUtils.putInt(getBaseContext(), "LocationTimeStampYPosition", yPos);
                    // The stored bottom edge becomes a top-left screen y: it subtracts the stamp
                    // height and adds the preview's offset.
                    yPos = yPos - locationStampHeight + (int) cameraView.getY();
                    // A vertical stamp's stored x is its right edge, so the width is subtracted to
                    // get the left edge.
                    if (locationOrientation == 1) {
                        xPos -= locationStampWidth;
                    }
                    locationStampView.setY(yPos);
                    locationStampView.setX(xPos);
                    locationStampView.setTextColor(PreferenceUtils.getInt(Camera_Main_Screen.this, "LocationStampColor", Color.parseColor("#FF9800")));
                    locationStampView.setVisibility(hideStampWhileCapture ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            locationStampView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the saved signature text in the stored orientation, font, size and colour when the
     * signature stamp is on. It uses the same stored-position rules as the location stamp.
     */
    public void updateSignatureStamp() {
        if (PreferenceUtils.getBoolean(this, "SignatureStampEnabled", false)) {
            signatureOrientation = PreferenceUtils.getInt(getBaseContext(), "SignatureStampOrientation", 0);
            View invisibleView;
            if (signatureOrientation == 0) {
                signatureStampView = findViewById(R.id.txtSignatureStamp);
                invisibleView = findViewById(R.id.txtVerticalSignatureStamp);
            } else {
                signatureStampView = findViewById(R.id.txtVerticalSignatureStamp);
                invisibleView = findViewById(R.id.txtSignatureStamp);
            }
            invisibleView.setVisibility(View.GONE);

            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "SignatureFontFormat", "OpenSans-Regular.ttf"), signatureStampView);

            signatureStampView.setTextSize(PreferenceUtils.getInt(this, "SignatureFontSize", 14));

            signatureStampView.setText(PreferenceUtils.getString(this, "SignatureStampText", "Signature"));

            signatureStampView.post(new Runnable() {
                @Override
                public void run() {
                    int defaultMargin = 30;
                    int defaultBottomMargin = 25;
                    signatureStampView.measure(0, 0);
                    signatureStampHeight = signatureStampView.getMeasuredHeight();
                    signatureStampWidth = signatureStampView.getMeasuredWidth();
                    int maxWidth = cameraView.getWidth() - defaultMargin;
                    int maxHeight = cameraView.getHeight() - defaultBottomMargin;
                    // The defaults sit 40 px further in than the location stamp's. For a 1080 x
                    // 1600 preview and a 300 x 50 stamp, a horizontal signature defaults to y =
                    // 1600 - 25 - 50 - 40 = 1485, and a vertical one to x = 1080 - 30 - 300 - 40 =
                    // 710.
                    if (signatureOrientation == 0) {
                        maxWidth -= signatureStampWidth;
                        maxHeight = maxHeight - signatureStampHeight - 40;
                    } else {
                        maxWidth = maxWidth - signatureStampWidth - 40;
                    }
                    int xPos = PreferenceUtils.getInt(Camera_Main_Screen.this, "SignatureStampXPosition", maxWidth);
                    int yPos = PreferenceUtils.getInt(Camera_Main_Screen.this, "SignatureTimeStampYPosition", maxHeight);
                    PreferenceUtils.putInt(getBaseContext(), "SignatureStampXPosition", xPos);
                    PreferenceUtils.putInt(getBaseContext(), "SignatureTimeStampYPosition", yPos);
                    // Stored values are saved before this conversion, so they stay as a bottom
                    // edge relative to the preview, and as a right edge for vertical stamps.
                    yPos = yPos - signatureStampHeight + (int) cameraView.getY();
                    if (signatureOrientation == 1) {
                        xPos -= signatureStampWidth;
                    }
                    signatureStampView.setY(yPos);
                    signatureStampView.setX(xPos);
                    signatureStampView.setTextColor(PreferenceUtils.getInt(Camera_Main_Screen.this, "SignatureStampColor", Color.parseColor("#FF9800")));
                    signatureStampView.setVisibility(hideStampWhileCapture ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            signatureStampView.setVisibility(View.GONE);
        }
    }

    /**
     * When the capture_with_volume_down preference is on (the default), both volume keys are
     * consumed. On key down they capture directly, without the pictureReady gate. When it is off,
     * every key follows normal handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (!PreferenceUtils.getBoolean(this, "capture_with_volume_down", true)) {
            return super.dispatchKeyEvent(event);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN && cameraView != null) {
                    cameraView.capturePicture();
                }
                // The key-up event is consumed as well, so the volume does not change while
                // capture-by-volume is on.
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN && cameraView != null) {
                    cameraView.capturePicture();
                }
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Shows the live date/time stamp when it is enabled (on by default). It sets the text once at
     * once, restarts the one-second timer, and places the view after layout.
     */
    public void updateTimeStamp() {
        if (PreferenceUtils.getBoolean(this, "TimeStampEnabled", true)) {
            View invisibleView;
            timeOrientation = PreferenceUtils.getInt(getBaseContext(), "TimeStampOrientation", 0);
            if (timeOrientation == 0) {
                timeStampView = findViewById(R.id.txtDateStamp);
                invisibleView = findViewById(R.id.txtVerticalDateStamp);
            } else {
                timeStampView = findViewById(R.id.txtVerticalDateStamp);
                invisibleView = findViewById(R.id.txtDateStamp);
            }
            invisibleView.setVisibility(View.GONE);
            // The text is filled in once right away, so the stamp is measured with real content
            // before the timer's first tick.
            timeHandler.sendMessage(timeHandler.obtainMessage(1));
            LocationUtils.applyFont(getBaseContext(), PreferenceUtils.getString(getBaseContext(), "TimeFontFormat", "OpenSans-Regular.ttf"), timeStampView);
            timeStampView.setTextSize(PreferenceUtils.getInt(this, "TimeFontSize", 14));
            startTimeUpdates();
            timeStampView.post(new Runnable() {
                @Override
                public void run() {
                    int defaultMargin = 30;
                    int defaultBottomMargin = 25;
                    timeStampView.measure(0, 0);
                    timeStampHeight = timeStampView.getMeasuredHeight();
                    timeStampWidth = timeStampView.getMeasuredWidth();
                    // Default x is 30 px in from the preview's right edge. A horizontal stamp also
                    // subtracts its width, so the left edge goes there. A vertical stamp keeps it
                    // as its right edge and subtracts the width later.
                    int xPos = cameraView.getWidth() - defaultMargin;
                    if (timeOrientation == 0) {
                        xPos -= timeStampWidth;
                    }
                    xPos = PreferenceUtils.getInt(Camera_Main_Screen.this, "TimeStampXPosition", xPos);
                    // Default stored y is 25 px above the preview's bottom, used as the stamp's
                    // bottom edge. For a preview 1600 tall and a stamp 50 tall, the view's top is
                    // set to 1575 - 50 plus the preview's y.
                    int yPos = PreferenceUtils.getInt(Camera_Main_Screen.this, "TimeStampYPosition", cameraView.getHeight() - defaultBottomMargin);
                    PreferenceUtils.putInt(getBaseContext(), "TimeStampXPosition", xPos);
                    PreferenceUtils.putInt(getBaseContext(), "TimeStampYPosition", yPos);
                    yPos = yPos - timeStampHeight + (int) cameraView.getY();
                    if (timeOrientation == 1) {
                        xPos -= timeStampWidth;
                    }
                    timeStampView.setX(xPos);
                    timeStampView.setY(yPos);
                    timeStampView.setTextColor(PreferenceUtils.getInt(Camera_Main_Screen.this, "TimeStampColor", Color.parseColor("#FF9800")));
                    timeStampView.setVisibility(hideStampWhileCapture ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            timeStampView.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a saved flash code to the camera and button icon: 0 is off, 1 is on and 2 is auto.
     * Any other code changes nothing.
     */
    public void applyFlashMode(CameraView camera, int flashValue) {
        if (camera != null) {
            switch (flashValue) {
                case 0:
                    camera.setFlash(Flash.OFF);
                    flashButton.setImageResource(R.drawable.ic_flash_off_white);
                    return;
                case 1:
                    camera.setFlash(Flash.ON);
                    flashButton.setImageResource(R.drawable.ic_flash_on_white);
                    return;
                case 2:
                    camera.setFlash(Flash.AUTO);
                    flashButton.setImageResource(R.drawable.ic_flash_auto_white);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Takes the time and location text on screen at the moment the picture arrives, so the saved
     * photo carries the values shown at capture.
     */
    public void saveImage(byte[] imageData) {
        String dateStamp = timeStampView.getText() != null ? timeStampView.getText().toString() : "";
        String locationStamp = locationStampView.getText() != null ? locationStampView.getText().toString() : "";
        new SaveImageTask(imageData, dateStamp, locationStamp).execute();
    }

    /**
     * Request code 1 is handled here. A confirmed prompt asks the existing tracker for a location
     * again. A refusal shows a toast and blocks new trackers for this screen through
     * locationDenied.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the GPS prompt.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (locationFinder != null) {
                    locationFinder.requestLocation();
                }
            } else {
                Toast.makeText(this, R.string.please_enable_gps_to_update_locatioon, Toast.LENGTH_LONG).show();
                locationDenied = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The capture button goes through takePicture, with its ready gate and animation. Every other
     * control goes to onViewClicked.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgCapture) {
            takePicture(view);
        } else {
            onViewClicked(view);
        }
    }

    /**
     * Layout and views must be bound before setupCamera and applyFlashMode, which use cameraView
     * and flashButton. The camera itself is started only in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main_camera);
        final int requestCode = 101;
        bindViews();
        setupCamera();
        // A flash mode that was never saved defaults to 2, which is auto.
        applyFlashMode(this.cameraView, PreferenceUtils.getInt(this, "FlashStatus", 2));
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        PermissionHelper.checkPermissions(this, "Allow access to storage to add stamp on photo.", permissions, requestCode);
    }

    /**
     * Frees the camera and stops the time timer. The timer's thread would otherwise keep sending
     * ticks after the screen is gone.
     */
    @Override
    public void onDestroy() {
        this.cameraView.destroy();
        if (timeTimer != null) {
            timeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Stops the camera and location updates while the screen is hidden. The time timer keeps
     * running until onDestroy.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.cameraView.stop();
        // The camera opening again on resume starts a new tracker.
        if (locationFinder != null) {
            locationFinder.stopLocationUpdates();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * Reloads the time format and size selector before starting the camera. The start leads to
     * onCameraOpened, which rebuilds every stamp with the current settings.
     */
    @Override
    public void onResume() {
        super.onResume();
        timeFormat = PreferenceUtils.getString(this, "TimeFormat", "MMM dd,yyyy hh:mm:ss a");
        applyPictureSize();
        this.cameraView.start();
        // The full-screen icon is tinted to show whether the full-screen ratio and size are the
        // saved selection.
        fullScreenView.setColorFilter(isSavedSelectionApplied() ? Color.parseColor("#FF9800") : Color.WHITE);
    }

    /**
     * Left empty because fixes for the stamp arrive at the callback made in updateLocationStamp.
     */
    @Override
    public void onLocationReceived(Location loc) {
    }

    /**
     * Saves one stamped photo off the main thread. The progress bar shows while it runs, and on
     * success the saved file becomes the gallery thumbnail.
     */
    public class SaveImageTask extends AsyncTask {
        byte[] imageBytes;
        String dateText;
        String locationText;
        String imagePath;

        public SaveImageTask(byte[] bytes, String date, String location) {
            this.imageBytes = bytes;
            this.dateText = date;
            this.locationText = location;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // LocationUtils writes the bytes with the given date and location text. The returned
            // path is kept so onPostExecute can load it.
            imagePath = LocationUtils.saveStampedImage(Camera_Main_Screen.this, imageBytes, dateText, locationText);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // A null path leaves the old thumbnail in place. Only the progress bar is hidden.
            if (imagePath != null) {
                Glide.with(getApplicationContext())
                        .load(imagePath)
                        .apply(new RequestOptions().centerCrop())
                        .into(capturedImageView);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
