/*
 * Checks two helpers under Robolectric. For CloseUtils.closeWithSuppressed, a close failure is
 * thrown when nothing is pending and is otherwise attached to the pending throwable. For
 * AdaptiveColorHelper, its blend is compared with a value recomputed from the theme's surface and
 * overlay colours and the display density.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import androidx.core.graphics.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.IOException;

import app.io.CloseUtils;
import app.tint.AdaptiveColorHelper;

@RunWith(RobolectricTestRunner.class)
public class CloseUtilsAndColorTest {
    @Test
    public void closeWithSuppressedClosesAndKeepsThePendingThrowableFirst() throws Exception {
        boolean[] closed = {false};
        // With no pending throwable and a clean close, the close still runs.
        CloseUtils.closeWithSuppressed(() -> closed[0] = true, null);
        assertTrue(closed[0]);
        IOException failure = new IOException("close failed");
        Closeable failing = () -> {
            throw failure;
        };
        // With pending null, the same IOException instance escapes, not a wrapper.
        assertSame(failure, assertThrows(IOException.class, () -> CloseUtils.closeWithSuppressed(failing, null)));
        IllegalStateException pending = new IllegalStateException("pending");
        CloseUtils.closeWithSuppressed(failing, pending);
        assertArrayEquals(new Throwable[]{failure}, pending.getSuppressed());
        // A null Closeable with a pending throwable must return without throwing.
        CloseUtils.closeWithSuppressed(null, pending);
        // Passing the close failure itself as pending must not make it suppress itself.
        CloseUtils.closeWithSuppressed(failing, failure);
        assertEquals(0, failure.getSuppressed().length);
    }

    /** The dark Material theme turns the elevation overlay on, the light one leaves it off. */
    private static Context themed(boolean enabled) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), enabled
                ? com.google.android.material.R.style.Theme_MaterialComponents : com.google.android.material.R.style.Theme_MaterialComponents_Light);
    }

    @Test
    public void adaptiveColorBlendsOnlyTheTargetColourAndOnlyWhenTheThemeTurnsItOn() {
        Context context = themed(true);
        AdaptiveColorHelper helper = new AdaptiveColorHelper(context);
        assertTrue(helper.isEnabled());
        int surface = com.google.android.material.color.MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurface, 0);
        int overlay = com.google.android.material.color.MaterialColors.getColor(context, com.google.android.material.R.attr.elevationOverlayColor, 0);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 1 and elevation 8: 4.5 * ln 9 + 2 ≈ 11.89, so alpha ≈ 0.119 of the overlay's
        // own alpha.
        float alpha = (4.5f * (float) Math.log1p(8f / density) + 2f) / 100f;
        int expected = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alpha)), surface);
        assertEquals(expected, helper.applyIfEnabled(surface, 8f));
        int halfSurface = ColorUtils.setAlphaComponent(surface, 0x80);
        // A half-transparent surface gets the same blend and keeps its own alpha of 0x80.
        assertEquals(ColorUtils.setAlphaComponent(expected, 0x80), helper.applyIfEnabled(halfSurface, 8f));
        // Zero elevation leaves the surface unchanged.
        assertEquals(surface, helper.applyIfEnabled(surface, 0f));
        // Colours other than the theme surface pass through untouched.
        assertEquals(Color.RED, helper.applyIfEnabled(Color.RED, 8f));

        AdaptiveColorHelper off = new AdaptiveColorHelper(themed(false));
        int lightSurface = com.google.android.material.color.MaterialColors.getColor(themed(false), com.google.android.material.R.attr.colorSurface, 0);
        // Under the light theme the surface comes back unchanged even at elevation 8.
        assertEquals(lightSurface, off.applyIfEnabled(lightSurface, 8f));
    }
}
