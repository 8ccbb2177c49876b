/*
 * Stand-in for the camera library (1.x API) and the camera device it drives, which no registry
 * here serves: only the members the app calls. Like the library's view when it fills its layout,
 * the preview fills its view whatever the picture's size and shows the picture's middle, scaled to
 * fill and centred.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera preview: a plain view filling its layout. The device it stands for has a back camera
 * with every flash mode and a front one without flash; a picture is a plain JPEG of the chosen size.
 */
public class CameraView extends FrameLayout {
    private final List<CameraListener> listeners = new ArrayList<>();
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private SizeSelector pictureSize;
    private CameraOptions options;
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(38, 50, 56));
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /**
     * Does nothing here; the library binds the gesture to that action on its preview.
     */
    public void mapGesture(Gesture gesture, GestureAction action) {
    }

    /**
     * Ignored here, while the library switches between picture and video sessions.
     */
    public void setSessionType(SessionType sessionType) {
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSize = selector;
    }

    public Facing getFacing() {
        return facing;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    /** Null until the camera has opened. */
    public CameraOptions getCameraOptions() {
        return options;
    }

    /** Opens the camera of the current facing; the listeners hear of it after layout. */
    public void start() {
        started = true;
        post(() -> {
            if (started) {
                options = CameraOptions.of(facing);
                if (!options.getSupportedFlash().contains(flash)) {
                    flash = Flash.OFF;
                }
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onCameraOpened(options);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        if (started) {
            start();
        }
        return facing;
    }

    /** Takes a picture of the size the selector picks (else the largest) and hands over its JPEG. */
    public void capturePicture() {
        if (options == null) {
            return;
        }
        List<Size> sizes = new ArrayList<>(options.getSupportedPictureSizes());
        Collections.sort(sizes, Collections.reverseOrder());
        List<Size> chosen = pictureSize == null ? sizes : pictureSize.select(sizes);
        Size size = chosen.isEmpty() ? sizes.get(0) : chosen.get(0);
        Bitmap picture = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        // The picture is one flat colour per facing and the flash setting has no effect on it,
        // unlike the library, which hands over a frame from the camera.
        picture.eraseColor(facing == Facing.BACK ? Color.rgb(84, 110, 122) : Color.rgb(0, 105, 92));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) {
                listener.onPictureTaken(jpeg.toByteArray());
            }
        });
    }
}
