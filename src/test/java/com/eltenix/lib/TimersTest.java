/*
 * Checks the Timers helper, whose timers are keyed by an integer id. Time is advanced through the
 * main-looper shadow, so callbacks fire only inside pass(). Three things are checked: a restart
 * under the same id replaces the earlier timer, a repeating timer ticks once per period until
 * stopped, and stopping an id with no timer has no effect on the others.
 */
package com.eltenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltenix.utils.Timers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    private static void pass(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void timersFireOnceRepeatOrAreReplaced() {
        Timers timers = new Timers();
        List<String> fired = new ArrayList<>();
        timers.start(1, 100, id -> fired.add("first " + id));
        // Restarting id 1 replaces the 100 ms timer. At 150 ms nothing has fired, and at 250 ms
        // only the replacement has, once.
        timers.start(1, 200, id -> fired.add("again " + id));
        assertTrue(timers.isOnGoing(1));
        pass(150);
        assertEquals(List.of(), fired);
        pass(100);
        assertEquals(List.of("again 1"), fired);
        assertFalse(timers.isOnGoing(1));

        fired.clear();
        timers.startRepeat(2, 100, id -> fired.add("tick " + id));
        // Ticks at 100, 200 and 300 ms fall within 350 ms, giving three calls.
        pass(350);
        assertEquals(List.of("tick 2", "tick 2", "tick 2"), fired);
        timers.stop(2);
        assertFalse(timers.isOnGoing(2));
        pass(300);
        // After stop(2), a further 300 ms adds no tick.
        assertEquals(3, fired.size());

        fired.clear();
        timers.startRepeat(3, 100, id -> fired.add("old " + id));
        pass(50);
        timers.startRepeat(3, 100, id -> fired.add("new " + id));
        // Stopping id 0, which has no timer, leaves id 3 running. The restart at 50 ms resets the
        // period, so new ticks land at 150 and 250 ms, inside 270 ms, and the old callback never
        // runs.
        timers.stop(0);
        pass(220);
        assertEquals(List.of("new 3", "new 3"), fired);
    }
}
