/*
 * Stand-in for the camera library (1.x API) and the camera device it drives, which no registry
 * here serves: only the members the app calls.
 */
package com.otaliastudios.cameraview;

import java.util.List;

/** Picks the picture sizes to use, best first, from those the camera offers. */
public interface SizeSelector {
    List<Size> select(List<Size> source);
}
