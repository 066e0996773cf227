/*
 * Checks that a listener registered for commands 0x30 and 0x31 receives each valid frame for them,
 * with its length and first data byte, and receives nothing after it is unregistered. Results go
 * into a synchronized list because the callback may run off the test thread.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class McuListenerTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void registeredCommandsReachTheListenerUntilUnregistered() throws Exception {
        unit = new Unit().start();
        List<String> got = Collections.synchronizedList(new ArrayList<>());
        IMcuCallback.Stub listener = new IMcuCallback.Stub() {
            @Override
            public boolean OnMcuData(byte cmd, byte[] data, int len, int mask) {
                // A byte prints as a signed decimal, so 0x30 appears as 48 and 0x31 as 49.
                got.add(cmd + ":" + len + ":" + data[0]);
                return true;
            }
        };
        byte[] cmds = {0x30, 0x31};
        assertTrue(unit.manager.registerMcuListener("test", cmds, listener));
        unit.mcuWrite((byte) 0x30, 7, 8);
        unit.mcuWrite((byte) 0x31, 9);
        // A bad checksum reaches nobody.
        byte[] bad = McuDef.pack((byte) 0x30, new byte[]{5}, 1);
        // Changing the final packed byte is what breaks the checksum here.
        bad[bad.length - 1]++;
        unit.mcuWriteRaw(bad);
        assertTrue(Unit.waitUntil(() -> got.size() >= 2, 5000));
        // Waits past the two good frames so that a late delivery of the bad one would still show
        // up.
        Thread.sleep(300);
        assertEquals(List.of("48:2:7", "49:1:9"), got);

        assertTrue(unit.manager.unregisterMcuListener("test", cmds, listener));
        unit.mcuWrite((byte) 0x30, 1);
        // No call can arrive during this pause once the listener is unregistered, so the count
        // stays at two.
        Thread.sleep(300);
        assertEquals(2, got.size());
    }
}
