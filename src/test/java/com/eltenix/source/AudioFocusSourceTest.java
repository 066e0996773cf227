/*
 * Checks that audio focus changes passed to the manager decide the persisted last source. A plain
 * focus gain stores the package. A loss, and a transient gain from another package, leave the
 * stored value alone. The first argument is 3 in every call.
 */
package com.eltenix.source;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.os.SystemProperties;

import com.eltenix.Unit;
import com.eltenix.data.DataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusSourceTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void focusGainStoresTheLastSource() throws Exception {
        unit = new Unit().start();
        unit.manager.notifyAudioFocus(3, AudioManager.AUDIOFOCUS_GAIN, "com.eltenix.music");
        assertEquals("com.eltenix.music", SystemProperties.get(DataStore.PERSIST_KEY_SOURCE));
        unit.manager.notifyAudioFocus(3, AudioManager.AUDIOFOCUS_LOSS, "com.eltenix.video");
        unit.manager.notifyAudioFocus(3, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, "com.eltenix.video");
        // Still the package from the plain gain; the transient gain did not replace it.
        assertEquals("com.eltenix.music", SystemProperties.get(DataStore.PERSIST_KEY_SOURCE));
    }
}
