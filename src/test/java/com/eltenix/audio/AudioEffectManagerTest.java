/*
 * Checks that the AudioEffectManager client forwards setters to the running service and reports
 * each real change once on the main looper. It also checks that its getters return the values that
 * were just set.
 */
package com.eltenix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectManagerTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void clientForwardsCallsAndHearsEachChangeOnceOnTheMainThread() throws Exception {
        unit = new Unit().start();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        AudioEffectManager client = new AudioEffectManager(RuntimeEnvironment.getApplication(),
                new AudioEffectManager.AudioListener() {
                    public void onVolumeChanged(int index, int value) {
                        // Each entry starts with whether the call ran on the main looper, so every
                        // expected entry starts with "true".
                        heard.add((Looper.myLooper() == Looper.getMainLooper()) + " volume " + index + "=" + value);
                    }

                    public void onMuteChanged(boolean mute, int value) {
                        heard.add((Looper.myLooper() == Looper.getMainLooper()) + " mute " + mute);
                    }
                }, "test");
        client.setAudioVolume(22);
        // A repeated value is not a change, so the second 22 and the second mute add no entry.
        client.setAudioVolume(22);
        client.setAudioEffectSoftMute(true);
        client.setAudioEffectSoftMute(true);
        client.setAudioVolume(23);
        assertTrue(Unit.waitUntil(() -> heard.size() >= 3, 5000));
        // Only three entries are expected: volume 22, mute on, then volume 23. The volume is
        // reported under index 3.
        assertEquals(List.of("true volume 3=22", "true mute true", "true volume 3=23"), heard);

        client.setAudioEffectBass(3);
        assertEquals(3, client.getAudioEffectBass());
        client.setCompensationVolume(11, 30);
        assertEquals(30, client.getCompensationVolume(11));
        client.setMixerEnable(false);
        assertEquals(false, client.getMixerEnable());
    }
}
