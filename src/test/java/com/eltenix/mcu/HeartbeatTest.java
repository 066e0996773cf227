/*
 * Checks the heartbeat frames sent to the MCU. Over 3.5 s every heartbeat must carry HB_ALIVE, and
 * there must be two to four of them, which allows for timing slack around a one-second period.
 * Setting the debug property to 1 and calling updateDebug must stop them.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.eltenix.Unit;
import com.eltenix.common.LogDebug;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void aliveEachSecondUntilPureDebug() throws Exception {
        unit = new Unit().start();
        int alive = 0;
        for (McuDef.Frame frame : unit.collect(McuDef.CMD_HEARTBEAT, 3500)) {
            assertEquals(McuSender.HeartBeat.HB_ALIVE.nativeInt, frame.data[0]);
            alive++;
        }
        assertTrue("alive frames: " + alive, alive >= 2 && alive <= 4);

        SystemProperties.set(LogDebug.PERSIST_KEY_DEBUG, "1");
        LogDebug.updateDebug();
        // Drains any heartbeat already sent before the switch took effect, so the next window
        // counts only later frames.
        unit.collect(McuDef.CMD_HEARTBEAT, 200);
        // No heartbeat at all in the following 1.5 s.
        assertEquals(0, unit.collect(McuDef.CMD_HEARTBEAT, 1500).size());
    }
}
