// Plain stand-in for Google's analytics service, which is not rebuilt here: see Tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();

        return instance;
    }

    public Tracker newTracker(int configurationResourceId) {
        return new Tracker();
    }
}
