// Working replacement for the rate-me dialog library, which no registry here serves: counts the
// app's launches and keeps the time of the first one in the app's SharedPreferences.
package com.androidsx.rateme;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

public class RateMeDialogTimer {
    private static final String PREFERENCES = "rate_me";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String FIRST_LAUNCH = "first_launch";

    public static void onStart(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit().
                putInt(LAUNCH_TIMES, preferences.getInt(LAUNCH_TIMES, 0) + 1);

        if (!preferences.contains(FIRST_LAUNCH))
            editor.putLong(FIRST_LAUNCH, System.currentTimeMillis());

        editor.apply();
    }

    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long days = TimeUnit.MILLISECONDS.toDays(now - preferences.getLong(FIRST_LAUNCH, now));

        return days >= installDays && preferences.getInt(LAUNCH_TIMES, 0) >= launchTimes;
    }
}
