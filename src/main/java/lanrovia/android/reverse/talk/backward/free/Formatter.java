/*
 * Formats milliseconds as minutes:seconds.millis; 75250 gives 01:15.250, and minutes are not
 * capped at 59.
 */
package lanrovia.android.reverse.talk.backward.free;

import java.util.Locale;

class Formatter {
    static String getTime(int time) {
        int ms = time % 1000;
        time = time / 1000;
        int s = time % 60;
        int m = time / 60;
        return String.format(Locale.getDefault(), "%02d:%02d.%03d", m, s, ms);
    }
}
