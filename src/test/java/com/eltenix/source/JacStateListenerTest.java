/*
 * Checks that the manager replays the current JacState values to a newly registered listener and
 * refuses a second registration of the same listener. It also checks that a state written through
 * the MCU reaches every registered listener, and that an unregistered listener hears nothing more.
 */
package com.eltenix.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltenix.Unit;
import com.eltenix.mcu.McuDef;
import com.eltenix.state.JacState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JacStateListenerTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void listenersGetAllStatesThenChangesUntilUnregistered() throws Exception {
        unit = new Unit().start();
        Unit.States states = new Unit.States();
        assertTrue(unit.manager.registerJacStateListener(states));
        // Registration alone produces these nine calls, in this order, before any MCU write.
        assertEquals(List.of("Brake0", "BackCar0", "Mute0", "Display0", "Phone8", "Lamp0", "Gis0", "GpsVisable0", "Power0"),
                states.calls);
        assertFalse(unit.manager.registerJacStateListener(states));

        List<String> got = Collections.synchronizedList(new ArrayList<>());
        JacState jacState = new JacState() {
            @Override
            public void OnLamp(boolean bState) {
                got.add("lamp " + bState);
            }

            @Override
            public void OnCall(JacState.eCallState eState) {
                got.add("call " + eState);
            }
        };
        // Registered through its binder, this listener gets the same replay, but only the lamp and
        // call callbacks are overridden to record it.
        assertTrue(unit.manager.registerJacStateListener(jacState.asBinder()));
        unit.mcuWrite(McuDef.CMD_LAMP, 1);
        assertTrue(states.saw("Lamp1"));
        // The replay gives the first two entries; the lamp write made above adds the third.
        assertTrue(Unit.waitUntil(() -> got.equals(List.of("call eCall_Idle", "lamp false", "lamp true")), 5000));

        assertTrue(unit.manager.unregisterJacStateListener(states));
        // The still-registered JacState listener acts as the sync point: once it reaches four
        // entries, the lamp-off change has been dispatched, so an unchanged count here shows the
        // unregistered listener was skipped.
        int heard = states.calls.size();
        unit.mcuWrite(McuDef.CMD_LAMP, 0);
        assertTrue(Unit.waitUntil(() -> got.size() == 4, 5000));
        assertEquals(heard, states.calls.size());
    }
}
