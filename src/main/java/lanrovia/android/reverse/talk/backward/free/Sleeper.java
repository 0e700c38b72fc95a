/*
 * Sleeps the calling thread, logging an interruption under the given class name.
 */
package lanrovia.android.reverse.talk.backward.free;

import android.util.Log;

class Sleeper {
    private final Class<?> type;

    Sleeper(Class<?> type) {
        if (type == null)
            throw new IllegalArgumentException("Originator class not provided");

        this.type = type;
    }

    void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interruption is logged and the sleep returns early.
            Log.e(type.getName(), String.format("Could not suspend thread for %d ms", millis), e);
        }
    }
}
