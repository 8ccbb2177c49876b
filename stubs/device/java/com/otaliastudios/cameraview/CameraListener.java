/*
 * Stand-in for the camera library (1.x API) and the camera device it drives, which no registry
 * here serves: only the members the app calls.
 */
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }
}
