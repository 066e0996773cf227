/*
 * Feeds frames into the unit as if they came from the MCU and checks what state listeners see.
 * Brake and lamp frames become Brake1 and Lamp1. A mute key frame makes the service send a mute
 * frame and report Mute1, and a mute-state frame of 0 reports Mute0. A back-car frame is ignored
 * until the MCU back-car property is true. A version frame of ASCII bytes is logged as one string.
 */
package com.eltenix.mcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.eltenix.Unit;
import com.eltenix.data.DataStore;
import com.eltenix.key.KeyDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class McuInputTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void mcuFramesReachStateListenersAndRunKeys() throws Exception {
        unit = new Unit().start();
        Unit.States states = new Unit.States();
        unit.manager.registerJacStateListener(states);

        unit.mcuWrite(McuDef.CMD_BRAKE, 1);
        unit.mcuWrite(McuDef.CMD_LAMP, 1);
        assertTrue(states.saw("Brake1"));
        assertTrue(states.saw("Lamp1"));

        // The mute key: a mute frame to the MCU and OnMute(1); the MCU's mute state unmutes.
        unit.mcuWrite(McuDef.CMD_KEY, KeyDef.KeyType.KEY_MUTE.nativeInt, KeyDef.KeyAction.ACTION_UP.nativeInt);
        assertEquals(1, unit.await(McuDef.CMD_MUTE, 5000).data[0]);
        assertTrue(states.saw("Mute1"));
        unit.mcuWrite(McuDef.CMD_MUTE_STATE, 0);
        assertTrue(states.saw("Mute0"));

        // Back car from the MCU counts only where the MCU reports it.
        unit.mcuWrite(McuDef.CMD_BACKCAR, 1);
        // With the property unset, the frame changes nothing the listener sees.
        assertFalse(states.saw("BackCar1"));
        SystemProperties.set(DataStore.PERSIST_KEY_MCUBC, "true");
        unit.mcuWrite(McuDef.CMD_BACKCAR, 1);
        assertTrue(states.saw("BackCar1"));

        // The chars are passed as ints, and the logged text joins the payload bytes after the
        // prefix.
        unit.mcuWrite(McuDef.CMD_MCU_VERSION, 'V', '1', '.', '2');
        assertTrue(Unit.waitUntil(() -> ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.equals("updateMcuVersion:V1.2")), 5000));
    }
}
