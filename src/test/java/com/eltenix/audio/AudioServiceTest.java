/*
 * Checks that the service's audio binder keeps accepted settings, refuses values outside their
 * ranges and notifies registered callbacks. Each accepted setting reaches the DSP log as one line
 * in call order, and refused ones produce no line.
 */
package com.eltenix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void audioServiceStoresChecksAndForwardsSettings() throws Exception {
        unit = new Unit().start();
        IAudio audio = IAudio.Stub.asInterface(unit.manager.getAudioInterface());
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        IAudioCallback.Stub callback = new IAudioCallback.Stub() {
            public void onVolumeChanged(int id, int value) {
                heard.add("volume " + id + "=" + value);
            }

            public void onMuteChanged(boolean mute, int value) {
                heard.add("mute " + mute + " on " + value);
            }
        };
        audio.registerCallback(callback);
        // The log is marked after the callback is registered, so only the setter calls below are
        // compared.
        Supplier<List<String>> dsp = Unit.dsp();

        audio.setAudioVolume(20);
        // 41 is refused, so neither the callback nor the DSP sees it.
        audio.setAudioVolume(41);
        // Setting the compensation for 11 produces no volume callback and no DSP line, as the
        // expected lists show.
        audio.setCompensationVolume(11, 25);
        audio.setCompensationVolume(11, 41);
        audio.setAudioEffectSoftMute(true);
        // The main volume is the compensation value of index 3, so 20 is read back here.
        assertEquals(20, audio.getCompensationVolume(3));
        assertEquals(25, audio.getCompensationVolume(11));
        // Only the accepted volume and the mute reach the callback. The mute report names index 3.
        assertEquals(List.of("volume 3=20", "mute true on 3"), heard);

        // Disabling the mixer does not appear in the DSP list below.
        audio.setMixerEnable(false);
        assertFalse(audio.getMixerEnable());
        // In each pair below, the first value is accepted and the second is refused, so the getter
        // returns the first.
        audio.setBalanceSpeakerValue(-3);
        audio.setBalanceSpeakerValue(8);
        assertEquals(-3, audio.getBalanceSpeakerValue());
        audio.setAudioEffectLoudness(10);
        audio.setAudioEffectLoudness(16);
        assertEquals(10, audio.getAudioEffectLoudness());
        audio.setAudioEffectSubwoofer(1);
        audio.setAudioEffectSubwoofer(2);
        assertEquals(1, audio.getAudioEffectSubwoofer());
        audio.setAudioEffectBass(-15);
        audio.setAudioEffectBass(16);
        assertEquals(-15, audio.getAudioEffectBass());
        audio.setAudioEffectMiddle(5);
        assertEquals(5, audio.getAudioEffectMiddle());
        audio.setAudioEffectTreble(-2);
        assertEquals(-2, audio.getAudioEffectTreble());
        audio.setAnalogMediaVolumePercent(50);
        audio.setAnalogMediaVolumePercent(101);
        assertEquals(50, audio.getAnalogMediaVolumePercent());

        // After unregistering, the volume of 21 still reaches the DSP but no longer reaches the
        // callback, so heard stays at two entries.
        audio.unRegisterCallback(callback);
        audio.setAudioVolume(21);
        assertEquals(2, heard.size());
        assertEquals(List.of("setVolume slot=1 value=20", "setSoftMute slot=1 mute=1",
                "setParam slot=1 param=24 value=-3", "setParam slot=1 param=27 value=10",
                "setParam slot=1 param=42 value=1", "setParam slot=1 param=21 value=-15",
                "setParam slot=1 param=22 value=5", "setParam slot=1 param=23 value=-2",
                "setMediaVolumePercent slot=1 percent=50", "setVolume slot=1 value=21"), dsp.get());
    }
}
