/*
 * Checks the first notifySystemReady: it starts the activity for the persisted last source, sends
 * an unmute to the MCU and makes the GIS audio broadcast reach listeners as state Gis1. A second
 * call starts nothing and sends no mute.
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemReadyTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void systemReadyLaunchesTheLastSourceUnmutesAndObservesOnce() throws Exception {
        // Set before start so the unit reads it as the last source.
        SystemProperties.set(DataStore.PERSIST_KEY_SOURCE, "com.eltenix.music");
        unit = new Unit().start();
        Unit.States states = new Unit.States();
        unit.manager.registerJacStateListener(states);
        unit.binder.notifySystemReady();
        assertEquals("com.eltenix.music.MusicActivity", Unit.nextActivity(5000).getComponent().getClassName());
        // A data byte of 0 in the mute command means unmute.
        assertEquals(0, unit.await(McuDef.CMD_MUTE, 5000).data[0]);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.GIS_AUDIO_STATUS_ACTION")
                .putExtra("android.media.EXTRA_GIS_AUDIO_STATUS_TYPE", true));
        assertTrue(states.saw("Gis1"));

        // The repeat call must start no activity within 500 ms and send no mute command within 300
        // ms.
        unit.binder.notifySystemReady();
        assertNull(Unit.nextActivity(500));
        assertNull(unit.await(McuDef.CMD_MUTE, 300));
    }
}
