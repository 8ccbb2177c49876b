package app.tint;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Blends a theme-provided color into colors that equal the theme's target
 * color, by a factor that grows with distance, when the theme enables it.
 */
public class AdaptiveColorHelper {
    private final boolean enabled;
    private final int blendTarget;
    private final int targetColor;
    private final float density;

    public AdaptiveColorHelper(Context context) {
        enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        blendTarget = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        targetColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        density = context.getResources().getDisplayMetrics().density;
    }

    /** True when {@code color} is exactly the target color (disregarding its alpha). */
    private boolean isTargetColor(int color) {
        // Only an opaque target color can ever match, because the input is forced to alpha 255
        // before the comparison.
        return (ColorUtils.setAlphaComponent(color, 255)) == targetColor;
    }

    /**
     * Blend factor toward the blend target for {@code distanceDp}, scaled by
     * the screen density and capped at 1.
     */
    public float alphaForDistance(float distanceDp) {
        // This guards the division by density and keeps zero or negative distances at no blend.
        if (density <= 0f || distanceDp <= 0f) return 0f;
        // A positive distance gives at least 0.02. For example, distance equal to density gives
        // log1p(1) ≈ 0.693, so (4.5 × 0.693 + 2) / 100 ≈ 0.051.
        float alpha = (4.5f * (float) Math.log1p(distanceDp / density) + 2f) / 100f;
        return Math.min(alpha, 1f);
    }

    /** Blends the opaque {@code color} toward the blend target by {@code distanceDp}, keeping its alpha. */
    public int blendColor(int color, float distanceDp) {
        float alpha = alphaForDistance(distanceDp);
        int alphaByte = Color.alpha(color);
        // The blend runs on the opaque color, and the original alpha is put back afterwards.
        return ColorUtils.setAlphaComponent(MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), blendTarget, alpha), alphaByte);
    }

    /**
     * Returns {@code color} blended toward the blend target based on
     * {@code distanceDp}, when adaptive colors are enabled and {@code color}
     * is exactly the target color; otherwise returns {@code color} unchanged.
     */
    public int applyIfEnabled(int color, float distanceDp) {
        if (!enabled || !isTargetColor(color)) return color;
        return blendColor(color, distanceDp);
    }

    /** Whether adaptive coloring is enabled by the theme. */
    public boolean isEnabled() {
        return enabled;
    }
}
