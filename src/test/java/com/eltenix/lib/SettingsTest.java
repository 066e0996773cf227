/*
 * Covers two settings stores. PrefencesUtil writes booleans, ints, longs and strings and reads
 * them back, returning the caller's default for any key never written. DataStore reads typed
 * values from system properties and falls back to defaults when they are unset. Disable turns its
 * writes off and Enable turns them back on.
 */
package com.eltenix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemProperties;

import com.eltenix.data.DataStore;
import com.eltenix.settings.lib.PrefencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesRoundTripAndGiveDefaultsForAbsentKeys() {
        PrefencesUtil.setBooleanValue(context, "b", true);
        PrefencesUtil.setIntValue(context, "i", 7);
        // A value beyond the int range, so a long cut down to an int anywhere on the way would
        // fail the check.
        PrefencesUtil.setLongValue(context, "l", 1L << 40);
        PrefencesUtil.setStringValue(context, "s", "eq");
        assertTrue(PrefencesUtil.getBooleanValue(context, "b", false));
        assertEquals(7, PrefencesUtil.getIntValue(context, "i", 0));
        assertEquals(1L << 40, PrefencesUtil.getLongValue(context, "l", 0));
        assertEquals("eq", PrefencesUtil.getStringValue(context, "s", null));
        // Absent keys give back the default passed in, whether it is -1 or a string.
        assertEquals(-1, PrefencesUtil.getLongValue(context, "none", -1));
        assertEquals("def", PrefencesUtil.getStringValue(context, "none", "def"));
    }

    @Test
    public void dataStoreReadsPropertiesAndHoldsWritesWhileDisabled() {
        // Defaults before any property is set: autoplay on and a shutdown delay of 10.
        assertTrue(DataStore.getAutoPlay());
        assertEquals(10, DataStore.getShutdownDelay());
        // Each getter below rereads its property, so these sets show up without any reload call.
        SystemProperties.set(DataStore.PERSIST_KEY_AUTOPLAY, "false");
        SystemProperties.set(DataStore.PERSIST_KEY_SHUTDOWN, "30");
        SystemProperties.set(DataStore.PERSIST_KEY_GISMIX, "2");
        SystemProperties.set(DataStore.PERSIST_KEY_BRAKEWARN, "true");
        SystemProperties.set(DataStore.PERSIST_KEY_MCUBC, "true");
        assertFalse(DataStore.getAutoPlay());
        assertEquals(30, DataStore.getShutdownDelay());
        assertEquals(2, DataStore.getGisMix());
        assertTrue(DataStore.getBrakeWarnEnable());
        assertTrue(DataStore.isMcuBackCar());

        DataStore.setLastSource("com.eltenix.music");
        DataStore.Disable();
        DataStore.setLastSource("com.eltenix.video");
        // The write made while disabled was dropped, so the earlier value is still read back.
        assertEquals("com.eltenix.music", DataStore.getLastSource());
        DataStore.Enable();
        DataStore.setLastSource("com.eltenix.video");
        assertEquals("com.eltenix.video", DataStore.getLastSource());
    }
}
