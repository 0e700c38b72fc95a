/*
 * Checks that getTime keeps minutes past sixty: 3661001 ms is 61 min, 1 s, 1 ms.
 */
package lanrovia.android.reverse.talk.backward.free;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatterTest {
    @Test
    public void minutesBeyondAnHourDoNotWrap() {
        assertEquals("61:01.001", Formatter.getTime(3661001));
    }
}
