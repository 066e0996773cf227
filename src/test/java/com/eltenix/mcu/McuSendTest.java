/*
 * Checks send2Mcu and monopoly. A send that does not wait for an ack goes out once. A send that
 * waits is resent a bounded number of times at the given interval, and not again once the MCU side
 * acks it. While a client holds monopoly, only the commands it listed can be sent, and send2Mcu
 * returns false for the rest.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class McuSendTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void sendRepeatsUntilAckedAndMonopolyFiltersCommands() throws Exception {
        unit = new Unit().start();
        assertTrue(unit.manager.send2Mcu("test", (byte) 0x40, new byte[]{1, 2}, (byte) 2, false, 0));
        McuDef.Frame frame = unit.await((byte) 0x40, 5000);
        assertArrayEquals(new byte[]{1, 2}, frame.data);
        assertNull(unit.await((byte) 0x40, 300));

        // Not answered: sent again, a bounded number of times.
        unit.manager.send2Mcu("test", (byte) 0x41, new byte[]{3}, (byte) 1, true, 50);
        // Waiting for an ack with a 50 ms interval and none coming gives four frames in total
        // within one second.
        assertEquals(4, unit.collect((byte) 0x41, 1000).size());

        // Answered: once.
        new Thread(() -> {
            try {
                if (unit.await((byte) 0x42, 5000) != null) {
                    unit.mcuWrite(McuDef.CMD_ACK, 0x42);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        unit.manager.send2Mcu("test", (byte) 0x42, new byte[]{4}, (byte) 1, true, 2000);
        // The await in the thread consumes the first 0x42 frame, so any frame seen here would be a
        // resend.
        assertEquals(0, unit.collect((byte) 0x42, 1200).size());

        assertTrue(unit.manager.monopoly("test", true, new byte[]{0x43}));
        assertFalse(unit.manager.send2Mcu("test", (byte) 0x44, new byte[]{5}, (byte) 1, false, 0));
        assertTrue(unit.manager.send2Mcu("test", (byte) 0x43, new byte[]{6}, (byte) 1, false, 0));
        assertEquals(0, unit.collect((byte) 0x44, 300).size());
        // Releasing monopoly returns false here, yet the next send to 0x44 goes through.
        assertFalse(unit.manager.monopoly("test", false, null));
        assertTrue(unit.manager.send2Mcu("test", (byte) 0x44, new byte[]{7}, (byte) 1, false, 0));
        assertEquals(1, unit.collect((byte) 0x44, 300).size());
    }
}
