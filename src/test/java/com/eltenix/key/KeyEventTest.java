/*
 * Checks that hardware keys and global keys run their commands on the running service. A command
 * shows up as a frame on the MCU wire, a state listener call, a media key dispatched to
 * AudioManager or a launched activity.
 */
package com.eltenix.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.eltenix.Unit;
import com.eltenix.mcu.McuDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class KeyEventTest {
    private static final int UP = KeyEvent.ACTION_UP;
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void keysRunTheirCommands() throws Exception {
        unit = new Unit().start();
        Unit.States states = new Unit.States();
        // States logs each listener call as a name followed by its value, such as "Mute1".
        unit.manager.registerJacStateListener(states);

        assertTrue(unit.manager.sendKeyEvent(KeyDef.KeyType.KEY_MUTE.nativeInt, UP));
        // A mute key released with ACTION_UP sends CMD_MUTE with 1 to the MCU and reports Mute1.
        assertEquals(1, unit.await(McuDef.CMD_MUTE, 5000).data[0]);
        assertTrue(states.saw("Mute1"));

        assertTrue(unit.manager.handleGlobalKey(KeyEvent.KEYCODE_BRIGHTNESS_DOWN, UP));
        assertEquals(1, unit.await(McuDef.CMD_DISPLAY, 5000).data[0]);
        assertTrue(states.saw("Display1"));

        // A press alone does nothing.
        assertTrue(unit.manager.handleGlobalKey(KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.ACTION_DOWN));
        // The wait ends after 300 ms with no CMD_MUTE frame, and handleGlobalKey still returns
        // true for the press.
        assertNull(unit.await(McuDef.CMD_MUTE, 300));

        assertTrue(unit.manager.handleGlobalKey(KeyEvent.KEYCODE_MEDIA_PLAY, UP));
        assertTrue(unit.manager.sendKeyEvent(KeyDef.KeyType.KEY_PAUSE.nativeInt, UP));
        AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        List<String> media = shadowOf(am).getDispatchedMediaKeyEvents().stream()
                .map(e -> e.getKeyCode() + "/" + e.getAction()).collect(Collectors.toList());
        // Each play or pause key is sent to AudioManager as a down and up pair with actions 0 and
        // 1: play as keycode 126 and pause as keycode 127. Both the global key path and the
        // hardware key path do this.
        assertEquals(List.of("126/0", "126/1", "127/0", "127/1"), media);

        assertTrue(unit.manager.sendKeyEvent(KeyDef.KeyType.KEY_MODE.nativeInt, UP));
        // The mode key launches an activity from the com.eltenix.radio package.
        assertEquals("com.eltenix.radio", Unit.nextActivity(5000).getComponent().getPackageName());

        // Unknown keys: false, and nothing changes.
        int before = states.calls.size();
        // Unknown codes return false, and so does the known mute key with an unknown action of 9.
        assertFalse(unit.manager.sendKeyEvent(0x7F, UP));
        assertFalse(unit.manager.handleGlobalKey(KeyEvent.KEYCODE_A, UP));
        assertFalse(unit.manager.sendKeyEvent(KeyDef.KeyType.KEY_MUTE.nativeInt, 9));
        assertNull(unit.await(McuDef.CMD_MUTE, 300));
        // Nothing is reported to the state listener and no mute frame is sent for these inputs.
        assertEquals(before, states.calls.size());
    }
}
