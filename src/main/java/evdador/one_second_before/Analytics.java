/*
 * Creates one Tracker on the first call and returns that same one after, so every screen reports
 * through it; the method is synchronized, so two first callers never make two.
 */
package evdador.one_second_before;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class: hands out the one analytics tracker that the screens report through.
 */
public class Analytics extends Application {
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("YOUR_TRACKING_ID");
        }
        return mTracker;
    }
}
