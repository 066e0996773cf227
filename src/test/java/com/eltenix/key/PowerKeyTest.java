/*
 * Drives the power key through one sleep and wake cycle and checks each side effect. A Unit is
 * started, a state listener is registered on its manager, and music is marked as playing on the
 * shadow AudioManager. The first press must blank the display, mute, report Power1, disable the
 * touch panel, pause media and stop saving the last source. The second press must undo each of
 * these steps. tearDown closes the Unit after each test.
 */
package com.eltenix.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemProperties;
import android.view.KeyEvent;

import com.eltenix.Unit;
import com.eltenix.data.DataStore;
import com.eltenix.mcu.McuDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class PowerKeyTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    private void power() {
        // Only ACTION_UP is sent, and each single key-up is expected to toggle the power state.
        unit.manager.sendKeyEvent(KeyDef.KeyType.KEY_POWER.nativeInt, KeyEvent.ACTION_UP);
    }

    @Test
    public void powerKeySleepsAndWakesTheUnit() throws Exception {
        unit = new Unit().start();
        Unit.States states = new Unit.States();
        unit.manager.registerJacStateListener(states);
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Marks music as playing so the shadow records the media key events the unit dispatches
        // when it sleeps and wakes.
        shadowOf(am).setIsMusicActive(true);
        Supplier<List<String>> dsp = Unit.dsp();

        power();
        assertEquals(0, unit.await(McuDef.CMD_DISPLAY, 5000).data[0]);
        assertEquals(1, unit.await(McuDef.CMD_MUTE, 5000).data[0]);
        assertTrue(states.saw("Power1"));
        assertTrue(dsp.get().contains("touch panel disabled"));
        assertTrue(Unit.waitUntil(() -> shadowOf(am).getDispatchedMediaKeyEvents().stream()
                .anyMatch(e -> e.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE), 5000));
        DataStore.setLastSource("com.eltenix.music");
        // While the unit is asleep, setLastSource leaves the persisted source property empty. The
        // same call after waking stores it.
        assertEquals("", SystemProperties.get(DataStore.PERSIST_KEY_SOURCE));
        // Asleep, other commands are ignored.
        unit.manager.sendKeyEvent(KeyDef.KeyType.KEY_MUTE.nativeInt, KeyEvent.ACTION_UP);
        // A null after 300 ms means no mute frame reached the MCU side.
        assertNull(unit.await(McuDef.CMD_MUTE, 300));

        // Drops the pause event from the sleep step, so the play check below cannot match an older
        // event.
        shadowOf(am).clearDispatchedMediaKeyEvents();
        power();
        assertEquals(0, unit.await(McuDef.CMD_MUTE, 5000).data[0]);
        assertEquals(1, unit.await(McuDef.CMD_DISPLAY, 5000).data[0]);
        assertTrue(states.saw("Power0"));
        assertTrue(dsp.get().contains("touch panel enabled"));
        assertTrue(Unit.waitUntil(() -> shadowOf(am).getDispatchedMediaKeyEvents().stream()
                .anyMatch(e -> e.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY), 5000));
        DataStore.setLastSource("com.eltenix.music");
        assertEquals("com.eltenix.music", SystemProperties.get(DataStore.PERSIST_KEY_SOURCE));
    }
}
