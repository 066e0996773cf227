/*
 * Checks the shutdown path. After the power key has put the unit to sleep, a power-off-delay frame
 * of 10 from the MCU must stop the heartbeat and send a shutdown frame carrying the same 10. It
 * must also report Power2 and start the shutdown request.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.eltenix.Unit;
import com.eltenix.key.KeyDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void powerOffDelayShutsTheUnitDown() throws Exception {
        unit = new Unit().start();
        Unit.States states = new Unit.States();
        unit.manager.registerJacStateListener(states);
        // Put to sleep by the power key first: the MCU's shutdown request still counts.
        unit.manager.sendKeyEvent(KeyDef.KeyType.KEY_POWER.nativeInt, KeyEvent.ACTION_UP);
        assertTrue(states.saw("Power1"));
        // The delay value in this frame is echoed in the shutdown frame below.
        unit.mcuWrite(McuDef.CMD_POWER_OFF_DELAY, 10);
        assertEquals(McuSender.HeartBeat.HB_STOP.nativeInt, unit.await(McuDef.CMD_HEARTBEAT, 5000).data[0]);
        assertEquals(10, unit.await(McuDef.CMD_SHUTDOWN, 5000).data[0]);
        assertTrue(states.saw("Power2"));
        Intent intent = Unit.nextActivity(5000);
        // The shutdown request is started as an activity, so it is read with nextActivity.
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", intent.getAction());
    }
}
