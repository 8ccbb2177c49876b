/*
 * Checks LocationUtils against the place table of the Geocoder shadow: reverse lookup keeps only
 * the address parts whose flags are true, forward lookup matches a name, and bytes that are not an
 * image are not saved.
 */
package beldalor.claptofindphone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addressKeepsOnlyTheChosenPartsInOrder() {
        // 19.06, 72.83 lies nearest Bandra (19.0596, 72.8295), so with all four flags set, area,
        // city, state and country come back joined by commas.
        assertEquals("Bandra, Mumbai, Maharashtra, India", LocationUtils.getAddress(app, 19.06, 72.83, true, true, true, true));
        assertEquals("Maharashtra", LocationUtils.getAddress(app, 19.06, 72.83, false, false, true, false));
        // -33.9, 151.2 is nearest Surry Hills, and only the city and country flags are set.
        assertEquals("Sydney, Australia", LocationUtils.getAddress(app, -33.9, 151.2, false, true, false, true));
        // The lowercase name still finds Copacabana, so matching ignores case.
        assertEquals(-22.9711, LocationUtils.getAddressFromLocationName(app, "copacabana").getLatitude(), 1e-6);
        // No place's area, city, state or country contains the name, and the test expects null
        // rather than an empty result.
        assertNull(LocationUtils.getAddressFromLocationName(app, "Atlantis"));
    }

    @Test
    public void aPhotoThatDoesNotDecodeIsNotSaved() {
        // Three bytes decode to no image, so nothing may be saved and null must come back.
        assertNull(LocationUtils.saveStampedImage(app, new byte[]{1, 2, 3}, "now", ""));
    }
}
