/*
 * Stand-in for the camera library (1.x API) and the camera device it drives, which no registry
 * here serves: only the members the app calls.
 */
package com.otaliastudios.cameraview;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

/** What the opened camera offers: picture sizes, their aspect ratios and flash modes. */
public class CameraOptions {
    private final Set<Size> pictureSizes = new LinkedHashSet<>();
    private final Set<AspectRatio> pictureAspectRatios = new LinkedHashSet<>();
    private final Set<Flash> flash;

    CameraOptions(Collection<Size> sizes, Set<Flash> flash) {
        for (Size size : sizes) {
            pictureSizes.add(size);
            pictureAspectRatios.add(AspectRatio.of(size.getWidth(), size.getHeight()));
        }
        this.flash = flash;
    }

    /**
     * The sizes and flash modes are fixed lists per facing here, while the library builds its
     * options from what the opened camera reports.
     */
    static CameraOptions of(Facing facing) {
        if (facing == Facing.FRONT) {
            return new CameraOptions(Arrays.asList(new Size(960, 1280), new Size(720, 1280), new Size(480, 640)), EnumSet.of(Flash.OFF));
        }
        return new CameraOptions(Arrays.asList(new Size(1200, 1600), new Size(900, 1200), new Size(1080, 1920), new Size(720, 1280),
                new Size(1080, 1080)), EnumSet.allOf(Flash.class));
    }

    public Set<Size> getSupportedPictureSizes() {
        return pictureSizes;
    }

    public Set<AspectRatio> getSupportedPictureAspectRatios() {
        return pictureAspectRatios;
    }

    public Set<Flash> getSupportedFlash() {
        return flash;
    }
}
