/*
 * Stand-in for the ad and analytics service, which is not had here: its calls change nothing and
 * the banner container stays empty.
 */
package beldalor.claptofindphone.skyline;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

public final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    public static void trackScreenOpen(Context context) {
    }

    public static void onItemOpened() {
    }

    public static void logClick() {
    }

    public static void loadBannerAd(Activity activity, LinearLayout container) {
    }
}
