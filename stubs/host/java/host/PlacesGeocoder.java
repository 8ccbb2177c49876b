/*
 * Stand-in for the geocoder's places server, which is not had here: a Robolectric shadow of
 * Geocoder over a small table of real places. Coordinates get the nearest place; a name gets the
 * first place whose area, city, state or country contains it. Registered in robolectric.properties.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PlacesGeocoder {
    /** latitude, longitude, area, city, state, country */
    static final Object[][] PLACES = {
            {48.8867, 2.3431, "Montmartre", "Paris", "Île-de-France", "France"},
            {35.6618, 139.7041, "Shibuya", "Tokyo", "Tokyo", "Japan"},
            {40.7831, -73.9712, "Manhattan", "New York", "New York", "United States"},
            {19.0596, 72.8295, "Bandra", "Mumbai", "Maharashtra", "India"},
            {52.4986, 13.4030, "Kreuzberg", "Berlin", "Berlin", "Germany"},
            {51.4975, -0.1357, "Westminster", "London", "England", "United Kingdom"},
            {-22.9711, -43.1822, "Copacabana", "Rio de Janeiro", "Rio de Janeiro", "Brazil"},
            {-33.8861, 151.2111, "Surry Hills", "Sydney", "New South Wales", "Australia"}};

    /**
     * Always true here; Android's Geocoder reports whether a geocoding backend is present.
     */
    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    /**
     * maxResults is ignored and exactly one address always comes back; Android's Geocoder returns
     * at most maxResults and throws IllegalArgumentException for an out-of-range latitude or
     * longitude, which this shadow never checks.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Object[] nearest = PLACES[0];
        for (Object[] place : PLACES) {
            if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
                nearest = place;
            }
        }
        List<Address> result = new ArrayList<>();
        result.add(address(nearest));
        return result;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> result = new ArrayList<>();
        String wanted = name.trim().toLowerCase(Locale.ROOT);
        for (Object[] place : PLACES) {
            for (int i = 2; i < 6 && !wanted.isEmpty() && result.size() < maxResults; i++) {
                if (((String) place[i]).toLowerCase(Locale.ROOT).contains(wanted)) {
                    result.add(address(place));
                    break;
                }
            }
        }
        return result;
    }

    private static double distance(Object[] place, double latitude, double longitude) {
        return Math.hypot((double) place[0] - latitude, (double) place[1] - longitude);
    }

    private static Address address(Object[] place) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude((double) place[0]);
        address.setLongitude((double) place[1]);
        address.setSubLocality((String) place[2]);
        address.setLocality((String) place[3]);
        address.setAdminArea((String) place[4]);
        address.setCountryName((String) place[5]);
        return address;
    }
}
