// Plain stand-in for Google's analytics service, which is not rebuilt here: each hit is logged
// instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", String.format("Hit: %s", hit));
    }
}
