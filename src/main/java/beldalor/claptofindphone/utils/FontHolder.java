/*
 * Static slots that LocationUtils.applyFont's callback fills and saveStampedImage reads; each
 * stays null until a downloaded font for that stamp arrives.
 */
package beldalor.claptofindphone.utils;

import android.graphics.Typeface;

/**
 * The downloadable typeface last loaded into each stamp, used when a photo is saved.
 */
public final class FontHolder {
    public static Typeface timeTypeface;
    public static Typeface signatureTypeface;
    public static Typeface locationTypeface;

    private FontHolder() {
    }
}
