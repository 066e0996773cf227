/*
 * Checks which DSP calls follow an audio focus change on the service.
 */
package com.eltenix.audio;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;

import com.eltenix.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusRoutingTest {
    private Unit unit;

    @After
    public void tearDown() {
        unit.close();
    }

    @Test
    public void focusSwitchesTheDspInputAndDucksWithTheMixer() throws Exception {
        unit = new Unit().start();
        IAudio audio = IAudio.Stub.asInterface(unit.manager.getAudioInterface());
        audio.setCompensationVolume(11, 28);
        // The log is marked after setCompensationVolume, so lines from that call are left out.
        Supplier<List<String>> dsp = Unit.dsp();
        unit.manager.notifyAudioFocus(11, AudioManager.AUDIOFOCUS_GAIN, "com.eltenix.navi");
        // When focus goes to 11 the mixer is disabled, input 1 is selected and the volume becomes
        // the 28 stored for 11.
        assertEquals(List.of("setMixer slot=1 enable=0", "switchChannelTo slot=1 input=1", "setVolume slot=1 value=28"),
                dsp.get());

        dsp = Unit.dsp();
        unit.manager.notifyAudioFocus(3, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, "com.eltenix.music");
        // When focus goes to 3 as a duckable transient loss, the media percent is set to 10, the
        // mixer is enabled and input 0 is selected, followed by a volume of 15.
        assertEquals(List.of("setMediaVolumePercent slot=1 percent=10", "setMixer slot=1 enable=1",
                "switchChannelTo slot=1 input=0", "setVolume slot=1 value=15"), dsp.get());
    }
}
