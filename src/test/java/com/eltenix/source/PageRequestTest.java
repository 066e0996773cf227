/*
 * Checks that requesting a registered page starts its activity once as a new task. Re-registering
 * a name replaces its target, and an unknown name starts nothing. With the back-car property on, a
 * request made during back car waits until back car ends.
 */
package com.eltenix.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemProperties;

import com.eltenix.Unit;
import com.eltenix.data.DataStore;
import com.eltenix.mcu.McuDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageRequestTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    /**
     * Waiting until the listener sees the new state ensures the MCU write was processed before the
     * test goes on.
     */
    private void backCar(Unit.States states, int on) throws Exception {
        unit.mcuWrite(McuDef.CMD_BACKCAR, on);
        assertTrue(states.saw("BackCar" + on));
    }

    @Test
    public void requestedPagesLaunchOnceEvenAfterWaitingForBackCar() throws Exception {
        unit = new Unit().start();
        assertTrue(unit.manager.registerPage("dvr", "com.eltenix.dvr", "com.eltenix.dvr.Main", false, false));
        assertTrue(unit.manager.requestPage("dvr"));
        Intent intent = Unit.nextActivity(5000);
        assertEquals("com.eltenix.dvr.Main", intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Reusing the name "dvr" makes later requests start the new class.
        unit.manager.registerPage("dvr", "com.other.dvr", "com.other.dvr.Main", false, false);
        unit.manager.requestPage("dvr");
        assertEquals("com.other.dvr.Main", Unit.nextActivity(5000).getComponent().getClassName());

        unit.manager.requestPage("nothing");
        assertNull(Unit.nextActivity(500));

        // Enables the behaviour in which back car holds back page launches.
        SystemProperties.set(DataStore.PERSIST_KEY_MCUBC, "true");
        Unit.States states = new Unit.States();
        unit.manager.registerJacStateListener(states);
        backCar(states, 1);
        // Nothing starts within 500 ms, because back car is on.
        unit.manager.requestPage("dvr");
        assertNull(Unit.nextActivity(500));
        backCar(states, 0);
        assertEquals("com.other.dvr.Main", Unit.nextActivity(5000).getComponent().getClassName());
        states.calls.clear();
        backCar(states, 1);
        // A second back-car cycle does not replay the request that was already served.
        backCar(states, 0);
        assertNull(Unit.nextActivity(500));
    }
}
