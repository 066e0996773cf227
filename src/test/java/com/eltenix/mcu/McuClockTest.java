/*
 * Checks that date and time frames from the MCU set the system clock, and that the time is then
 * reported back to the MCU. ClockShadow replaces AlarmManager.setTime and records the requested
 * instant in a volatile field read from the test thread. The expected instant is built with
 * Calendar from the same field values. A match within one second absorbs the milliseconds that
 * Calendar keeps from the current time.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = McuClockTest.ClockShadow.class)
public class McuClockTest {
    /** The framework's clock: what the service asks setTime for. */
    @Implements(AlarmManager.class)
    public static class ClockShadow extends ShadowAlarmManager {
        /**
         * Stays -1 until setTime is called.
         */
        static volatile long time = -1;

        @Implementation
        protected void setTime(long millis) {
            time = millis;
        }
    }

    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void dateAndTimeSetTheClockThenTimeGoesToTheMcu() throws Exception {
        unit = new Unit().start();
        unit.mcuWrite(McuDef.CMD_DATE, 26, 12, 16);
        unit.mcuWrite(McuDef.CMD_TIME, 10, 20, 30);
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, 16, 10, 20, 30);
        long want = c.getTimeInMillis();
        // Polls because the clock is set on another thread after both frames arrive.
        assertTrue(Unit.waitUntil(() -> Math.abs(ClockShadow.time - want) < 1000, 5000));
        // At least two system-time frames must reach the MCU side within 3.5 s.
        assertTrue(unit.collect(McuDef.CMD_SYSTEM_TIME, 3500).size() >= 2);
    }
}
