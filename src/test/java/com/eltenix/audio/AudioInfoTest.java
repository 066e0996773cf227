/*
 * Checks how AudioInfo saves and loads its parameters and EQ tables. Each test builds a fresh
 * AudioInfo through info() and calls load() on it to read back what an earlier instance saved.
 */
package com.eltenix.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every AudioInfo gets the same set of parameters: mute, bass from -15 to 15, three EQ bands
     * from -12 to 12, and modes 0 to 5. EQ table 1 starts as zeros.
     */
    private AudioInfo info() {
        // The AudioManager is passed in along with the context.
        AudioInfo info = new AudioInfo((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), context);
        info.addParam(new AudioEffectParam(AudioEffectParam.Id.MUTE, false));
        info.addParam(new AudioEffectParam(AudioEffectParam.Id.BASS, -15, 15, 0));
        info.addParam(new AudioEffectParam(AudioEffectParam.Id.EQ_BAND_COUNT, 3, 3, 3));
        info.addParam(new AudioEffectParam(AudioEffectParam.Id.EQ_MODE, 0, 5, 0));
        for (int band = 0; band < 3; band++) {
            info.addParam(new AudioEffectParam(AudioEffectParam.Id.getEqGainId(band), -12, 12, 0));
        }
        info.setEqGains(1, new int[3]);
        return info;
    }

    /**
     * This reads the values of the three band parameters that are currently active.
     */
    private static int[] bands(AudioInfo info) {
        int[] gains = new int[3];
        for (int band = 0; band < 3; band++) {
            gains[band] = info.getParam(AudioEffectParam.Id.getEqGainId(band)).mValue;
        }
        return gains;
    }

    @Test
    public void savedParamsComeBackButMuteDoesNot() {
        AudioInfo info = info();
        info.setParam(AudioEffectParam.Id.BASS, 7);
        info.save(AudioEffectParam.Id.BASS);
        info.setParam(AudioEffectParam.Id.MUTE, 1);
        info.save(AudioEffectParam.Id.MUTE);
        // A fresh instance with default values is what shows that the values came from storage.
        AudioInfo again = info();
        again.load();
        assertEquals(7, again.getParam(AudioEffectParam.Id.BASS).mValue);
        // Mute was saved as 1 but loads as 0, so the mute state does not carry over to the next
        // load.
        assertEquals(0, again.getParam(AudioEffectParam.Id.MUTE).mValue);
    }

    @Test
    public void eqModeAppliesItsTableAndTheUserTableIsKept() {
        AudioInfo info = info();
        info.setEqGains(2, new int[]{4, -2, 6});
        // Selecting mode 2 copies table 2 into the three band parameters.
        info.setEqMode(2);
        assertEquals(2, info.getParam(AudioEffectParam.Id.EQ_MODE).mValue);
        assertArrayEquals(new int[]{4, -2, 6}, bands(info));

        info.setUserEqGain(0, 5);
        info.setUserEqGain(2, -3);
        // The user gains change table 1 at bands 0 and 2, and band 1 keeps its zero.
        info.saveUserEqGain();
        AudioInfo again = info();
        again.load();
        assertArrayEquals(new int[]{5, 0, -3}, again.getEqGains(1));
        // After reload, table 1 holds the user gains, but the active bands still hold mode 2's
        // values. Editing the user table did not change the bands.
        assertArrayEquals(new int[]{4, -2, 6}, bands(again));
    }
}
