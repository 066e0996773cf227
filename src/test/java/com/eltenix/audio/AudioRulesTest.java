package com.eltenix.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Checks the value rules of AudioEffectParam and AudioInc.Channel without the service running.
 */
public class AudioRulesTest {
    @Test
    public void rangesAreInclusiveAndRefusedValuesAreNotStored() {
        AudioEffectParam param = new AudioEffectParam(27, 0, 15, 0);
        // Both ends of the range are allowed, and 15 is stored.
        assertTrue(param.set(15));
        assertFalse(param.set(16));
        assertFalse(param.set(-1));
        // The refused 16 and -1 leave the stored 15 in place.
        assertEquals(15, param.mValue);
        assertFalse(param.isReadOnly());

        AudioEffectParam flag = new AudioEffectParam(2, true);
        // The boolean constructor stores true as 1. A later set(2) is refused because it lies
        // outside the flag's range.
        assertEquals(1, flag.mValue);
        assertFalse(flag.set(2));
        // A parameter whose minimum, maximum and default are all 3 reports itself as read-only.
        assertTrue(new AudioEffectParam(31, 3, 3, 3).isReadOnly());
        assertEquals(0, AudioEffectParam.getBalanceFadeCombine(0, 0));

        AudioInc.Channel channel = new AudioInc.Channel(3, 0f, 40f, 15f);
        assertTrue(channel.set(40f));
        // The float range is inclusive too, and 40.5 is refused.
        assertFalse(channel.set(40.5f));
        assertEquals(40f, channel.mValue, 0f);
        // An unknown native stream number maps to JAC_STREAM_NONE rather than to null.
        assertEquals(AudioInc.JacAudioStream.JAC_STREAM_NONE, AudioInc.JacAudioStream.nativeToType(99));
    }
}
