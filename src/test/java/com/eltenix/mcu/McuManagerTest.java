/*
 * Checks McuManager on its own, without Unit.start(). Init must open the UART the Unit provides
 * and DeInit must close it. When the atc socket cannot be opened, Init logs the failure and still
 * opens the UART; both messages are found in the Robolectric log.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class McuManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    private boolean logged(String msg) {
        // Matches by prefix, since the logged lines carry text after the expected start.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith(msg));
    }

    @Test
    public void deInitAfterOneInitClosesTheUart() throws Exception {
        unit = new Unit();
        McuManager manager = new McuManager();
        manager.Init(context);
        assertTrue(unit.uartOpen());
        manager.DeInit(context);
        assertFalse(unit.uartOpen());
    }

    @Test
    public void atcSocketFailureIsPrintedAndTheUartStillOpens() throws Exception {
        unit = new Unit();
        McuManager manager = new McuManager();
        manager.Init(context);
        assertTrue(logged("could not open eltenix_atc"));
        assertTrue(logged("opened " + unit.dir));
        manager.DeInit(context);
    }
}
